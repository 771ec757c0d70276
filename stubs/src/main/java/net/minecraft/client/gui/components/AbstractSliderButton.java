// Stand-in for Minecraft's slider (not rebuilt here): a click sets the value from the x position.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event) {
        value = Math.max(0, Math.min(1, (event.x() - (x + 4)) / (width - 8)));
        applyValue();
        updateMessage();
        return true;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();
}
