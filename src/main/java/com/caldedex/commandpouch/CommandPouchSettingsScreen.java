/*
 * Edits the radial menu scale percentage and the menu's open key as working copies, and writes
 * them only when Save is pressed. The constructor copies the current values, and init lays out a
 * slider, a key-capture button and Reset, Cancel and Save buttons on a centered panel. Clicking
 * the key button sets a waiting flag, so that keyPressed takes the next key as the new open key.
 * Save builds new UiSettings, stores the key, saves the game options and returns to the parent
 * screen, while Cancel returns without writing anything.
 */
package com.caldedex.commandpouch;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

// Settings menu for the radial menu size and its open key; does not pause the game.
public final class CommandPouchSettingsScreen extends Screen {
    private static final int PANEL_WIDTH = 330;
    private static final int PANEL_HEIGHT = 180;
    /**
     * Percent bounds for the slider, which snaps to steps of 5, giving 60, 65, …, 150.
     */
    private static final int MIN_MENU_SCALE = 60;
    private static final int MAX_MENU_SCALE = 150;

    private final Screen parent;
    /**
     * Working value changed by the slider callback and by Reset, and persisted only in
     * saveAndClose.
     */
    private int menuScale;
    private InputConstants.Key openKey;

    private Button keybindButton;
    /**
     * While true, the next key press is stored as openKey instead of reaching the default Screen
     * handling.
     */
    private boolean waitingForKey;

    public CommandPouchSettingsScreen(Screen parent) {
        super(Component.literal("Command Pouch Settings"));
        this.parent = parent;
        this.menuScale = CommandPouchConfig.get().ui.menuScale;
        this.openKey = CommandPouchClient.getOpenKey();
    }

    @Override
    protected void init() {
        // init runs again from Reset and can run again when the screen is rebuilt, so old widgets
        // are cleared first to avoid duplicates.
        clearWidgets();
        int left = getPanelLeft();
        int top = getPanelTop();

        addRenderableWidget(new IntegerSliderWidget(left + 24, top + 52, PANEL_WIDTH - 48, 20,
                "Menu Size", MIN_MENU_SCALE, MAX_MENU_SCALE, menuScale, value -> menuScale = value));

        keybindButton = addRenderableWidget(Button.builder(keybindMessage(),
                button -> {
                    waitingForKey = true;
                    updateKeybindButton();
                }).bounds(left + 24, top + 82, PANEL_WIDTH - 48, 20).build());

        // Cancel and Save are 82 wide and measured from the right edge: Cancel spans 142–224 and
        // Save spans 232–314, which leaves the same 16 px margin as Reset.
        int buttonY = top + PANEL_HEIGHT - 34;
        addRenderableWidget(Button.builder(Component.literal("Reset"),
                button -> {
                    menuScale = CommandPouchConfig.defaultUiSettings().menuScale;
                    openKey = CommandPouchClient.getDefaultOpenKey();
                    waitingForKey = false;
                    // Rebuilding the widgets is how the slider and key button come to show the
                    // reset values.
                    init();
                }).bounds(left + 16, buttonY, 82, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"),
                        button -> minecraft.gui.setScreen(parent))
                .bounds(left + PANEL_WIDTH - 188, buttonY, 82, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Save"),
                        button -> saveAndClose())
                .bounds(left + PANEL_WIDTH - 98, buttonY, 82, 20).build());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (waitingForKey) {
            // Escape cancels capture, keeps the previous key and is consumed, so it doesn't also
            // reach the default Screen handling.
            if (event.key() == InputConstants.KEY_ESCAPE) {
                waitingForKey = false;
            } else {
                openKey = InputConstants.getKey(event);
                waitingForKey = false;
            }
            updateKeybindButton();
            return true;
        }
        return super.keyPressed(event);
    }

    private Component keybindMessage() {
        if (waitingForKey) {
            return Component.literal("Open Menu Key: Press a key...");
        }
        return Component.literal("Open Menu Key: ").append(openKey.getDisplayName());
    }

    private void updateKeybindButton() {
        if (keybindButton != null) {
            keybindButton.setMessage(keybindMessage());
        }
    }

    private void saveAndClose() {
        // Only menuScale is set, so the other fields keep the defaults of a new UiSettings.
        CommandPouchConfig.UiSettings settings = new CommandPouchConfig.UiSettings();
        settings.menuScale = menuScale;
        CommandPouchConfig.saveUiSettings(settings);
        CommandPouchClient.setOpenKey(openKey);
        // Runs after setOpenKey, so the options are written once the key has been set.
        minecraft.options.save();
        minecraft.gui.setScreen(parent);
    }

    private int getPanelLeft() {
        // Integer division centers the panel; for example, a width of 854 gives (854 − 330) / 2 =
        // 262.
        return (this.width - PANEL_WIDTH) / 2;
    }

    private int getPanelTop() {
        return (this.height - PANEL_HEIGHT) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        int left = getPanelLeft();
        int top = getPanelTop();

        // Three nested fills make a 2 px border, the panel and a face inset by 4 px; they are
        // drawn before super, so the widgets appear on top.
        context.fill(left - 2, top - 2, left + PANEL_WIDTH + 2, top + PANEL_HEIGHT + 2, 0xFF62666E);
        context.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xFF0F1115);
        context.fill(left + 4, top + 4, left + PANEL_WIDTH - 4, top + PANEL_HEIGHT - 4, 0xFF1B1E23);

        context.centeredText(this.font, Component.literal("Command Pouch Settings"), this.width / 2, top + 14, 0xFFFFFFFF);
        context.centeredText(this.font, Component.literal("Resize the radial menu and choose its shortcut"), this.width / 2, top + 31, 0xFF9FA5AD);

        super.extractRenderState(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean isPauseScreen() {
        // The menu does not pause the game.
        return false;
    }

    // Slider showing an integer percentage, snapped to steps of 5.
    private static final class IntegerSliderWidget extends AbstractSliderButton {
        private final String label;
        private final int minimum;
        private final int maximum;
        private final IntConsumer setter;

        private IntegerSliderWidget(int x, int y, int width, int height, String label, int minimum, int maximum, int value, IntConsumer setter) {
            // Clamps the start value into range and maps it to 0..1; for example, 100 becomes (100
            // − 60) / 90 ≈ 0.444.
            super(x, y, width, height, Component.literal(label), (Math.max(minimum, Math.min(maximum, value)) - minimum) / (double) (maximum - minimum));
            this.label = label;
            this.minimum = minimum;
            this.maximum = maximum;
            this.setter = setter;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(label + ": " + getIntegerValue() + "%"));
        }

        @Override
        protected void applyValue() {
            // Passes the snapped value, so menuScale only ever receives multiples of 5 within the
            // bounds.
            setter.accept(getIntegerValue());
        }

        private int getIntegerValue() {
            // Example: a slider at 0.47 gives 60 + round(42.3) = 102, then round(20.4) × 5 = 100;
            // a slider at 0.5 gives exactly 105.
            int raw = minimum + (int) Math.round(getSliderValue() * (maximum - minimum));
            return Math.max(minimum, Math.min(maximum, Math.round(raw / 5.0F) * 5));
        }

        // Reads the slider position from the first double field found in the class hierarchy.
        private double getSliderValue() {
            // The walk starts at this class, whose own fields include no double, so the search
            // goes on into the superclasses. Exceptions thrown while reading one class are ignored
            // and the search moves on, and 0 is returned if no double field can be read.
            for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
                try {
                    for (Field field : type.getDeclaredFields()) {
                        if (field.getType() == double.class) {
                            field.setAccessible(true);
                            return field.getDouble(this);
                        }
                    }
                } catch (Throwable error) {
                }
            }
            return 0.0D;
        }
    }
}
