/*
 * Gives command screens a shared key lifecycle: toggle state is prepared when the screen is added,
 * presses consumed by the client helper stop there, and every release reaches the helper before
 * default handling.
 */
package com.caldedex.commandpouch;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * Base for owned command UI screens; routes the toggle key's press and
 * release through CommandPouchClient.
 */
abstract class CommandPouchBaseScreen extends Screen {
    protected CommandPouchBaseScreen(Component title) {
        super(title);
    }

    @Override
    public void added() {
        super.added();
        // Runs after the base setup, each time this screen is added.
        CommandPouchClient.prepareScreenToggle();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // A true result consumes the event, so Screen's default key handling is skipped for it.
        if (CommandPouchClient.handleScreenToggle(event, minecraft)) return true;
        return super.keyPressed(event);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        // Forwarded whatever the helper decides; its result is not checked.
        CommandPouchClient.handleScreenToggleRelease(event);
        return super.keyReleased(event);
    }
}
