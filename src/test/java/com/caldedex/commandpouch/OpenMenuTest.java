/*
 * Checks that the open key opens the menu and that holding it over several ticks does not close it
 * again, and that the first start writes the five default categories to commandpouch.json.
 */
package com.caldedex.commandpouch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;

import org.junit.jupiter.api.Test;

class OpenMenuTest {
    @Test
    void theOpenKeyOpensTheMenuThatItsOwnPressDoesNotCloseAndTheFirstStartWritesTheDefaults() {
        // R is pressed, held for three ticks and released; only one screen change is logged.
        assertEquals(List.of("screen: CommandPouchScreen"), Game.play("press R", "tick 3", "release R", "tick 2"));
        assertInstanceOf(CommandPouchScreen.class, Game.screen());

        String config = Game.read("commandpouch.json");
        for (String category : List.of("Time / Weather", "Game Rules", "Creative Tools", "Companion", "Custom")) {
            // The file is pretty-printed with a space after each colon, which is why the search
            // string has one.
            assert config.contains("\"name\": \"" + category + "\"") : config;
        }
    }
}
