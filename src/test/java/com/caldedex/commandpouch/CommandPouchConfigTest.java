/*
 * Checks how CommandPouchConfig cleans up a loaded file, moves the old top-level "commands" list
 * into a category, and writes the UI settings back. Each test loads a config through
 * Game.useConfig and reads commandpouch.json back with Gson to compare what was stored.
 */
package com.caldedex.commandpouch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandPouchConfigTest {
    /**
     * Each entry is the category name followed by its labels, each with a leading space, for
     * example "A[ ok]".
     */
    private static List<String> names() {
        return CommandPouchConfig.get().categories.stream()
                .map(c -> c.name + c.commands.stream().map(b -> " " + b.label).toList()).toList();
    }

    private static JsonObject file() {
        return JsonParser.parseString(Game.read("commandpouch.json")).getAsJsonObject();
    }

    @Test
    void sanitizingFillsDefaultsDropsBlanksAndClampsTheMenuScale() {
        // An empty file gives the five default categories.
        Game.useConfig("");
        assertEquals(5, names().size());
        // A blank title falls back to "Command Pouch", but an explicit empty categories list stays
        // empty and is not refilled with defaults.
        Game.useConfig("{\"title\":\" \",\"categories\":[]}");
        assertEquals(List.of(), names());
        assertEquals("Command Pouch", CommandPouchConfig.get().title);
        Game.useConfig("{\"categories\":[null,{\"name\":\" \"},{\"name\":\"A\",\"commands\":[null,{\"label\":\"x\"},"
                + "{\"label\":\" \",\"command\":\"/a\"},{\"label\":\"y\",\"command\":\" \"},{\"label\":\"ok\",\"command\":\"/ok\"}]},"
                + "{\"name\":\"B\",\"commands\":null}]}");
        // Dropped are null entries, the category with a blank name, and any command with no
        // command text, a blank label or a blank command; B keeps an empty list even though its
        // commands are null.
        assertEquals(List.of("A[ ok]", "B[]"), names());
        // Pairs of written and loaded scale: 200 is capped at 150, 30 is raised to 60, 85 is kept,
        // and 0 becomes 100 rather than 60.
        int[][] scales = {{0, 100}, {200, 150}, {30, 60}, {85, 85}};
        for (int[] scale : scales) {
            Game.useConfig("{\"ui\":{\"menuScale\":" + scale[0] + "}}");
            assertEquals(scale[1], CommandPouchConfig.get().ui.menuScale, "menuScale " + scale[0]);
        }
    }

    @Test
    void theLegacyListIsMigratedOnceIntoCustomAndNotWrittenBack() {
        String legacy = "\"commands\":[{\"label\":\"Hi\",\"command\":\"/say hi\"}]";
        Game.useConfig("{" + legacy + "}");
        assertEquals(List.of("Custom[ Hi]"), names());
        // The legacy key is removed from the file once its commands have been moved.
        assertFalse(file().has("commands"));
        // On a second load the file holds only categories, so "Custom" is not created twice.
        CommandPouchConfig.load();
        assertEquals(List.of("Custom[ Hi]"), names());
        // When "categories" is present the legacy list is ignored, so A keeps its empty command
        // list.
        Game.useConfig("{\"categories\":[{\"name\":\"A\"}]," + legacy + "}");
        assertEquals(List.of("A[]"), names());
    }

    @Test
    void savingTheUiSettingsKeepsTheFilesOtherKeysOrWritesTheWholeConfig() throws Exception {
        Game.useConfig("{\"categories\":[{\"name\":\"A\"}]}");
        // The file on disk is replaced behind the loaded config, so the save below must merge with
        // this content.
        Files.writeString(Game.config("commandpouch.json"), "{\"extra\":[1],\"categories\":[],\"ui\":{\"old\":1}}");
        CommandPouchConfig.UiSettings ui = new CommandPouchConfig.UiSettings();
        ui.menuScale = 200;
        CommandPouchConfig.saveUiSettings(ui);
        // The extra key and the file's own empty categories are kept, "ui" is replaced as a whole,
        // dropping "old", and 200 is capped at 150.
        assertEquals("{\"extra\":[1],\"categories\":[],\"ui\":{\"menuScale\":150}}", file().toString());
        assertEquals(150, CommandPouchConfig.get().ui.menuScale);

        // With a root that is not an object, the whole config in memory is written, including
        // category A loaded at the start of the test.
        Files.writeString(Game.config("commandpouch.json"), "[1]");
        ui.menuScale = 90;
        CommandPouchConfig.saveUiSettings(ui);
        assertEquals("{\"title\":\"Command Pouch\",\"ui\":{\"menuScale\":90},\"categories\":[{\"name\":\"A\",\"commands\":[]}]}",
                file().toString());
    }
}
