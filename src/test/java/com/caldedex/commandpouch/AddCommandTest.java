/*
 * Drives the quick-add screen with Game input lines at fixed GUI points on a 480 x 270 screen,
 * then checks what it writes to commandpouch.json and the category icon file. Each test starts
 * with no screen open and three categories, Alpha, Beta and PvP, each holding one command. The
 * tests cover saving into an existing category matched without regard to case or into a new one,
 * the command field's template suggestions, and the category dropdown with its icon.
 */
package com.caldedex.commandpouch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AddCommandTest {
    // Add screen at 480 x 270: "<" 146, category field 168..336, ">" 340, icon 364 (y 89..107); label y 119,
    // command y 149 (x 146..392); Cancel 234..306 and Save 314..392 at y 189..209.
    private static final String ADD = "click 286 226";
    /**
     * Each click falls inside its box in the layout above: 250 lies in 168..336 and 98 in 89..107,
     * 200 in 146..392 with 158 on the command row, and 353 in the Save span 314..392.
     */
    private static final String CATEGORY = "click 250 98";
    private static final String COMMAND = "click 200 158";
    private static final String SAVE = "click 353 199";

    @BeforeEach
    void threeCategories() {
        // useConfig writes the file and reloads it, so every test sees the same three categories
        // whatever an earlier test saved.
        Game.useConfig("{\"categories\":[{\"name\":\"Alpha\",\"commands\":[{\"label\":\"a\",\"command\":\"/a\"}]},"
                + "{\"name\":\"Beta\",\"commands\":[{\"label\":\"b\",\"command\":\"/b\"}]},"
                + "{\"name\":\"PvP\",\"commands\":[{\"label\":\"p\",\"command\":\"/p\"}]}]}");
        // With no screen open, "key R" opens a fresh menu rather than closing one that was left
        // open.
        Game.closeScreen();
    }

    private static CommandPouchQuickAddScreen addScreen() {
        // The cast holds only while the quick-add screen is the current screen, which each caller
        // ensures by playing ADD first.
        return (CommandPouchQuickAddScreen) Game.screen();
    }

    @Test
    void saveAddsToTheNamedCategoryIgnoringCaseOrCreatesItWithTheIconAndCancelReturns() {
        Game.play("key R", "click 272 170");
        // The menu instance is kept so the test can tell a return to the same screen after Cancel
        // from a rebuilt one after Save.
        CommandPouchScreen menu = (CommandPouchScreen) Game.screen();
        // "click 270 199" lies in Cancel (234..306, 189..209), so the log shows the quick-add
        // screen and then the old menu.
        assertEquals(List.of("screen: CommandPouchQuickAddScreen", "screen: CommandPouchScreen"),
                Game.play(ADD, "click 270 199"));
        assertSame(menu, Game.screen());

        // on PvP, > > < gives Alpha; a lone "/" and an empty command are not saved
        assertEquals(List.of("screen: CommandPouchQuickAddScreen"), Game.play(ADD, "click 349 98", "click 349 98", "click 155 98", SAVE,
                COMMAND, "key BACKSPACE", SAVE));
        // The label field at y 119 keeps its default text and "Day" is appended, which is why the
        // saved label reads "New CommandDay"; the icon chosen after "click 375 98" is checked
        // through the icon file at the end.
        Game.play("click 200 128", "type Day", COMMAND, "type /time set day", "click 375 98", "click 38 106");
        // A successful save leaves the add screen for a new menu, unlike Cancel, which restored
        // the old instance.
        assertEquals(List.of("screen: CommandPouchScreen"), Game.play(SAVE));
        assertNotSame(menu, Game.screen());
        for (String category : List.of("pvp", "Mine")) {
            // Five backspaces empty the field whether it holds a three-letter or a five-letter
            // name; "pvp" must join PvP, while "Mine" has no match and becomes a new category.
            Game.play(ADD, CATEGORY, "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE",
                    "key BACKSPACE", "type " + category, COMMAND, "type say " + category, SAVE);
        }

        // The config is reloaded from disk so the assertion checks what Save wrote, not what is in
        // memory.
        CommandPouchConfig.load();
        assertEquals("[Alpha[a /a, New CommandDay /time set day], Beta[b /b], PvP[p /p, New Command /say pvp],"
                + " Mine[New Command /say Mine]]", CommandPouchConfig.get().categories.stream()
                .map(c -> c.name + c.commands.stream().map(b -> b.label + " " + b.command).toList())
                .collect(Collectors.toList()).toString());
        // The icon file is keyed by the lower-cased category name, so Alpha's icon is stored as
        // alpha.
        assertTrue(Game.read("commandpouch-category-icons.properties").contains("alpha=sword"));
    }

    @Test
    void theCommandFieldListsPresetsAndTreeTemplatesThatArrowsKeysClicksAndTheWheelPick() {
        String preset = "/tp {target=@s} {destination}";
        String generated = "/tp {target=@s} {position=~ ~ ~}";
        Game.play("key R", ADD, COMMAND, "type tp");
        CommandPouchQuickAddScreen add = addScreen();
        // Typing "tp" lists the preset first and then the template generated from the command
        // tree.
        assertEquals(List.of(preset, generated), add.templateSuggestions);
        // DOWN moves the highlight to the second row and TAB puts that row into the field.
        Game.play("key DOWN", "key TAB");
        assertEquals(generated, add.commandField.getValue());
        Game.play("type x", "key UP", "key ENTER");
        assertEquals(generated, add.commandField.getValue());
        // The list starts at y 4 with 18 px rows, so y 14 falls in the first row, 4..22, and picks
        // the preset.
        Game.play("type x", "click 200 14");
        assertEquals(preset, add.commandField.getValue());
        // the list sits at y 4 above the panel, 18 px a row; two wheel steps down, then a click on the first row
        Game.play("click 349 98", COMMAND, "scroll 200 14 -1", "scroll 200 14 -1", "click 200 14");
        assertEquals("/time set {time=day}", add.commandField.getValue());
    }

    @Test
    void aClickOnTheCategoryFieldListsTheCategoriesToChooseByClickOrArrowsAndEnterWithTheirIcon() {
        // Icons are set before the screen opens so that both the dropdown and selectedIcon can
        // show them.
        CommandPouchCategoryIcons.setIcon("Beta", "heart");
        CommandPouchCategoryIcons.setIcon("PvP", "star");
        // Opening the list and clicking a row above the field sets both the category name and that
        // category's stored icon.
        Game.play("key R", ADD, CATEGORY, "click 250 56");
        CommandPouchQuickAddScreen add = addScreen();
        assertEquals("Beta", add.categoryField.getValue());
        assertEquals("heart", add.selectedIcon);
        Game.play(CATEGORY, "key DOWN", "key DOWN", "key UP", "key ENTER");
        assertEquals("PvP", add.categoryField.getValue());
        assertEquals("star", add.selectedIcon);
        // Escape closes only the list: nothing is logged and the screen stays open, so the later
        // DOWN and ENTER do not change the field.
        assertEquals(List.of(), Game.play(CATEGORY, "key ESCAPE", "key DOWN", "key ENTER"));
        assertEquals("PvP", add.categoryField.getValue());
    }
}
