package com.caldedex.commandpouch;

import com.caldedex.commandpouch.mixin.KeyMappingAccessor;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommandPouchClient implements ClientModInitializer {
    public static final String MOD_ID = "commandpouch";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static final KeyMapping.Category CATEGORY = new KeyMapping.Category(Identifier.fromNamespaceAndPath(MOD_ID, "main"));
    private static final KeyMapping OPEN_KEY = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.commandpouch.open",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R,
            CATEGORY
    ));

    // After opening through the keybind, ignore the key until it is physically released.
    // This prevents the open action from immediately closing the menu again.
    private static boolean waitingForRelease = false;
    /**
     * Raw key state from the previous tick, used to detect the press edge.
     */
    private static boolean rawKeyWasDown = false;


    @Override
    public void onInitializeClient() {
        CommandPouchConfig.load();

        ClientTickEvents.END_CLIENT_TICK.register(CommandPouchClient::handleKeybind);
    }

    private static void handleKeybind(Minecraft client) {
        CommandPouchTemplateSuggestions.refreshCache(client);
        CommandPouchTemplateValueSuggestions.refreshCache(client);

        while (OPEN_KEY.consumeClick()) {
            // Clicks that arrive while another screen is shown are consumed and discarded. Both
            // flags are set so the press that opened the menu cannot also close it.
            if (client.gui.screen() == null) {
                client.gui.setScreen(new CommandPouchScreen());
                waitingForRelease = true;
                rawKeyWasDown = true;
            }
        }

        // Raw keyboard polling as a fallback to KeyMapping for closing the menu.
        if (client.gui.screen() instanceof CommandPouchScreen screen) {
            // While the template dialog is open, the raw keyboard toggle is deliberately ignored.
            if (screen.isEditingTemplate()) {
                // Keep tracking the key while the dialog is open, so a key still held when it
                // closes is not taken as a new press.
                prepareScreenToggle();
                return;
            }

            if (shouldCloseFromRawToggle()) {
                client.gui.setScreen(null);
            }
        } else {
            // Reset once the menu is gone, so the next open starts from a clean state.
            waitingForRelease = false;
            rawKeyWasDown = false;
        }
    }

    private static boolean shouldCloseFromRawToggle() {
        boolean down = isRawOpenKeyDown();

        if (waitingForRelease) {
            if (!down) {
                waitingForRelease = false;
                rawKeyWasDown = false;
            }
            return false;
        }

        // True only on the tick the key goes from up to down. Holding it does not close the menu
        // repeatedly.
        boolean pressedThisTick = down && !rawKeyWasDown;
        rawKeyWasDown = down;
        return pressedThisTick;
    }

    private static boolean isRawOpenKeyDown() {
        if (OPEN_KEY.isDown()) {
            return true;
        }

        try {
            int code = CommandPouchClient.getOpenKey().getValue();
            // A negative code is never passed to glfwGetKey.
            if (code < 0) {
                return false;
            }

            long window = Minecraft.getInstance().getWindow().handle();
            int state = GLFW.glfwGetKey(window, code);
            return state == GLFW.GLFW_PRESS || state == GLFW.GLFW_REPEAT;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Takes the key's state at this moment as already seen, so a key still held is not a new
    // press: called when a menu screen is added and on each tick while a template is edited.
    static void prepareScreenToggle() {
        boolean down = isRawOpenKeyDown();
        waitingForRelease = down;
        rawKeyWasDown = down;
    }

    // A press of the open key closes the screen, unless it is still the press that opened it or
    // the menu is editing a template; any other key is left to the screen.
    static boolean handleScreenToggle(KeyEvent event, Minecraft client) {
        if (!OPEN_KEY.matches(event)
                || client.gui.screen() instanceof CommandPouchScreen screen && screen.isEditingTemplate()) {
            return false;
        }
        if (!waitingForRelease) {
            client.gui.setScreen(null);
        }
        return true;
    }

    static void handleScreenToggleRelease(KeyEvent event) {
        if (OPEN_KEY.matches(event)) {
            waitingForRelease = false;
            rawKeyWasDown = false;
        }
    }

    public static boolean matchesOpenKey(int keyCode, int scanCode, int modifiers) {
        return OPEN_KEY.matches(new KeyEvent(keyCode, scanCode, modifiers));
    }

    public static InputConstants.Key getOpenKey() {
        return ((KeyMappingAccessor) (Object) OPEN_KEY).commandpouch$getKey();
    }

    public static InputConstants.Key getDefaultOpenKey() {
        return OPEN_KEY.getDefaultKey();
    }

    public static void setOpenKey(InputConstants.Key key) {
        ((KeyMappingAccessor) (Object) OPEN_KEY).commandpouch$setKey(key);
        // Rebuilds the key lookup so the new key takes effect. The flags are cleared so the old
        // key's state does not carry over.
        KeyMapping.resetMapping();
        waitingForRelease = false;
        rawKeyWasDown = false;
    }
}
