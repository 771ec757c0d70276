/*
 * Checks that a right click on a card toggles it as a favorite, stored as one encoded line in
 * commandpouch-favorites.txt, and that the list opened at the wheel's centre shows the favorites
 * and runs them.
 */
package com.caldedex.commandpouch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class FavoritesTest {
    @Test
    void aRightClickTogglesAFavoriteThatTheFileKeepsAndTheHubLists() {
        Game.useConfig("");
        // The right click leaves the menu open and adds one line to the file.
        assertEquals(List.of("screen: CommandPouchScreen"), Game.play("key R", "click 272 58", "click 400 87 right"));
        assertEquals("L3RpbWUgc2V0IG5pZ2h0\n", Game.read("commandpouch-favorites.txt"));
        // the hub's list, anchored at the wheel's centre: its first card
        assertEquals(List.of("command: time set night", "screen: none"), Game.play("click 240 114", "click 400 117"));

        Game.play("key R", "click 272 58", "click 400 87 right");
        // A second right click on the same card removes the favorite, leaving an empty file, so
        // the centre list has no card and the clicks log nothing.
        assertEquals("", Game.read("commandpouch-favorites.txt"));
        assertEquals(List.of(), Game.play("click 240 114", "click 400 117"));
    }
}
