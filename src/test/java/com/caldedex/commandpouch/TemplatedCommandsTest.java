/*
 * Checks the template form of the Command Pouch screen through the Game helper: typing, Backspace,
 * Tab between fields, Enter to run, Escape and clicks to go back, and how placeholders map to
 * fields. Before each test a config with the Gamemode, Say and Mode templates is loaded and the
 * game rejoins with the screen closed.
 */
package com.caldedex.commandpouch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.input.CharacterEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TemplatedCommandsTest {
    @BeforeAll
    static void startWithTwoPlayers() {
        Game.start("--players", "Player,Alex");
    }

    @BeforeEach
    void customCommands() {
        Game.useConfig("{\"categories\":[{\"name\":\"Custom\",\"commands\":["
                + "{\"label\":\"Gamemode\",\"command\":\"/gamemode {mode} {player}\"},"
                + "{\"label\":\"Say\",\"command\":\"/say { word } and { word } {_-_}\"},"
                + "{\"label\":\"Mode\",\"command\":\"/gamemode {mode=creative}\"}]}]}");
        Game.play("join");
        Game.closeScreen();
    }

    private static boolean editing() {
        // The cast throws ClassCastException if another screen is showing.
        return ((CommandPouchScreen) Game.screen()).isEditingTemplate();
    }

    @Test
    void theFormTakesTypingBackspaceAndTabAndRunsOrGoesBack() {
        Game.play("key R", "click 272 58", "click 400 60");
        assertTrue(editing());
        // A 100-character name comes out as 96 characters ("A" plus 95 x), so the field keeps at
        // most 96 characters. "spectatorr" with one Backspace leaves "spectator".
        String name = "A" + "x".repeat(99);
        assertEquals(List.of("command: gamemode spectator A" + "x".repeat(95), "screen: none"),
                Game.play("type spectatorr", "key BACKSPACE", "key TAB", "key TAB", "type " + name, "key ENTER"));

        // Two Escapes leave the form, and so does the click at 300 160; a click at 420 160 instead
        // runs it.
        Game.play("key R", "click 272 58", "click 400 60", "key ESCAPE", "key ESCAPE");
        assertFalse(editing());
        Game.play("click 400 60", "click 300 160");
        assertFalse(editing());
        assertEquals(List.of("command: gamemode creative", "screen: none"), Game.play("click 400 60", "type creative", "click 420 160"));
    }

    @Test
    void placeholdersGiveOneFieldEachAndEveryOccurrenceTakesTheTrimmedValue() {
        Game.play("key R", "click 272 58", "click 400 86");
        // The spaces go straight to charTyped, so the value is " hi " with spaces around it.
        Game.screen().charTyped(new CharacterEvent(' '));
        Game.play("type hi");
        Game.screen().charTyped(new CharacterEvent(' '));
        // "{ word }" twice makes one field, and both places take the trimmed "hi"; Tab moves on to
        // the "{_-_}" field.
        assertEquals(List.of("command: say hi and hi there", "screen: none"), Game.play("key TAB", "type there", "key ENTER"));

        // {mode=creative} is the field "mode": without a connection its rule offers the game modes
        Game.play("key R", "click 272 58", "leave", "click 400 112", "key TAB", "join");
        // The Mode form is opened while disconnected and the game rejoins only after the Tab, yet
        // Enter still runs "gamemode creative".
        assertEquals(List.of("command: gamemode creative", "screen: none"), Game.play("key ENTER"));
    }
}
