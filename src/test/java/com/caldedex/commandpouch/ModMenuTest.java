/*
 * Checks that the "modmenu" input line opens the settings screen above the open menu and that
 * Cancel returns to that same menu instance.
 */
package com.caldedex.commandpouch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

class ModMenuTest {
    @Test
    void modMenuOpensTheSettingsWhoseCancelReturnsToTheOpenScreen() {
        Game.play("key R");
        Screen menu = assertInstanceOf(CommandPouchScreen.class, Game.screen());
        assertEquals(List.of("screen: CommandPouchSettingsScreen", "screen: CommandPouchScreen"),
                Game.play("modmenu", "click 258 201"));
        assertSame(menu, Game.screen());
    }
}
