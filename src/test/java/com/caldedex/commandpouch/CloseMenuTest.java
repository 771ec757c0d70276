/*
 * Checks each way the open menu closes: a new press of R, Escape, a click on empty space, and a
 * key state that only the client tick sees. It also checks that R does nothing while a template
 * form is open. The config holds one category whose command contains the placeholder {player}.
 */
package com.caldedex.commandpouch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.KeyMapping;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CloseMenuTest {
    @BeforeEach
    void closeAnyScreen() {
        // The {player} placeholder makes the card open a form instead of sending the command,
        // which the last test depends on.
        Game.useConfig("{\"categories\":[{\"name\":\"Custom\",\"commands\":[{\"label\":\"Give\",\"command\":\"/give {player}\"}]}]}");
        Game.closeScreen();
    }

    @Test
    void aNewPressOfTheOpenKeyEscapeOrAClickOnEmptySpaceCloseTheMenu() {
        assertEquals(List.of("screen: CommandPouchScreen", "screen: none"), Game.play("key R", "key R"));
        assertEquals(List.of("screen: CommandPouchScreen", "screen: none"), Game.play("key R", "key ESCAPE"));
        assertEquals(List.of("screen: CommandPouchScreen", "screen: none"), Game.play("key R", "click 20 20"));
    }

    @Test
    void theTickClosesTheMenuOnARawPressThatTheScreenDidNotSee() {
        Game.play("key R");
        // The key is marked down through KeyMapping without passing through the screen, so only
        // the tick can notice it and close the menu.
        KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate('R'), true);
        assertEquals(List.of("screen: none"), Game.play("tick 1"));
        // R is released again so that later tests do not start with the key held down.
        KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate('R'), false);
    }

    @Test
    void theKeyIsIgnoredWhileATemplateFormIsOpen() {
        Game.play("key R", "click 272 58", "click 400 60");
        // Neither the key press nor the ticks log anything, and the menu with its form stays open.
        assertEquals(List.of(), Game.play("key R", "tick 2"));
        assertInstanceOf(CommandPouchScreen.class, Game.screen());
        Game.play("key ESCAPE", "key ESCAPE", "key R");
        assertNull(Game.screen());
    }
}
