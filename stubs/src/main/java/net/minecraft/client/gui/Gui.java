// Stand-in for the game's screen holder (not rebuilt here): one screen at a time, printed when it changes.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class Gui {
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        minecraft.print("screen: " + (next == null ? "none" : next.getClass().getSimpleName()));
        if (next != null) {
            next.init(minecraft, minecraft.guiWidth, minecraft.guiHeight);
            next.added();
        }
    }
}
