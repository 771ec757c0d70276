/*
 * Checks that a file edited by hand is read on load and written back cleaned, and that the menu
 * uses its title and commands. It also checks that a file that does not parse is left as written
 * while the defaults are used.
 */
package com.caldedex.commandpouch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.jupiter.api.Test;

class HandEditedConfigTest {
    @Test
    void theStartReadsTheHandEditedFileAndWritesItBackCleaned() {
        Game.useConfig("{\"title\":\"My Pouch\",\"ui\":{\"menuScale\":0},\"commands\":["
                + "{\"label\":\"Hi\",\"command\":\"/say hi\"},{\"label\":\" \",\"command\":\"/say no\"}]}");
        JsonObject file = JsonParser.parseString(Game.read("commandpouch.json")).getAsJsonObject();
        // The cleaned file: menuScale 0 becomes 100, the legacy list moves into "Custom" without
        // the entry whose label is blank, and the keys are written as title, ui, categories.
        assertEquals("{\"title\":\"My Pouch\",\"ui\":{\"menuScale\":100},\"categories\":[{\"name\":\"Custom\","
                + "\"commands\":[{\"label\":\"Hi\",\"command\":\"/say hi\"}]}]}", file.toString());
        Game.play("key R");
        // The menu takes its title from the file.
        assertEquals("My Pouch", Game.screen().getTitle().getString());
        assertEquals(List.of("command: say hi", "screen: none"), Game.play("click 272 58", "click 400 60"));

        // a broken file gets the five default categories and stays as written; a file without "categories" gets them
        Game.useConfig("{\"categories\": [");
        assertEquals(5, CommandPouchConfig.get().categories.size());
        assertEquals("{\"categories\": [", Game.read("commandpouch.json"));
        Game.useConfig("{\"title\":\"My Pouch\"}");
        file = JsonParser.parseString(Game.read("commandpouch.json")).getAsJsonObject();
        // A file with no "categories" gets the five defaults added while its title is kept.
        assertEquals(5, file.getAsJsonArray("categories").size());
        assertEquals("My Pouch", file.get("title").getAsString());
    }
}
