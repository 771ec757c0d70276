/*
 * Checks the store that keeps one icon per category: a right click on a wheel slot opens a picker
 * whose choice is written to commandpouch-category-icons.properties, and setIcon and getIcon
 * normalise keys and values. Before the first test the file is given an entry with an unsupported
 * id, so the last test can check how that entry reads back.
 */
package com.caldedex.commandpouch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CategoryIconsTest {
    /**
     * The icon store's file name inside the game's config directory.
     */
    private static final String FILE = "commandpouch-category-icons.properties";

    @BeforeAll
    static void writeAnUnsupportedIconBeforeTheFileIsRead() throws Exception {
        // The game is started first so that the config directory exists when the file is written.
        Game.start();
        Files.writeString(Game.config(FILE), "companion=unicorn\n");
    }

    @BeforeEach
    void closeAnyScreen() {
        // An empty config gives the default categories, so slot 0 is "Time / Weather", the key
        // checked below.
        Game.useConfig("");
        Game.closeScreen();
    }

    @Test
    void aRightClickOnASlotOpensThePickerWhoseIconIsStoredAndEscapeOrAnotherClickCloseIt() throws Exception {
        // the picker for slot 0 is clamped to (8, 8); its grid starts at (14, 30), "sword" is the fourth cell
        assertEquals(List.of("screen: CommandPouchScreen"), Game.play("key R", "click 272 58 right", "click 117 43"));
        // The stored key is the category name lower-cased, with its spaces and slash kept.
        assertEquals("sword", stored().getProperty("time / weather"));

        // closed, the picker's place is empty space: a click there closes the menu
        assertEquals(List.of(), Game.play("click 272 58 right", "key ESCAPE"));
        // The picker was closed by Escape, so the same point is now empty space and the click
        // closes the whole menu.
        assertEquals(List.of("screen: none"), Game.play("click 117 43"));
        // A click outside an open picker closes only the picker; the menu stays open, as the empty
        // log after it shows.
        assertEquals(List.of("screen: CommandPouchScreen"), Game.play("key R", "click 272 58 right", "click 240 179"));
        assertEquals(List.of("screen: none"), Game.play("click 117 43"));
    }

    @Test
    void keysAreTrimmedLowerCasedNamesAutoRemovesAndAnUnsupportedIdReadsAsAuto() throws Exception {
        // The key is trimmed and lower-cased and the icon id lower-cased, so " Custom " with
        // "STAR" is stored as custom=star.
        CommandPouchCategoryIcons.setIcon(" Custom ", "STAR");
        assertEquals("star", CommandPouchCategoryIcons.getIcon("custom"));
        assertEquals("star", stored().getProperty("custom"));
        // Setting "auto" removes the key from the file instead of storing it, and getIcon then
        // returns "auto".
        CommandPouchCategoryIcons.setIcon("CUSTOM", "auto");
        assertEquals("auto", CommandPouchCategoryIcons.getIcon(" Custom"));
        assertFalse(stored().containsKey("custom"));
        // The unsupported id written before the first read comes back as "auto".
        assertEquals("auto", CommandPouchCategoryIcons.getIcon("Companion"));
    }

    private static Properties stored() throws Exception {
        // The file is parsed with Properties so that keys with spaces or escapes read as the store
        // wrote them.
        Properties icons = new Properties();
        icons.load(new StringReader(Game.read(FILE)));
        return icons;
    }
}
