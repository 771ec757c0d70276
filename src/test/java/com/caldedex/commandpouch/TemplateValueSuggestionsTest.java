/*
 * Drives the Command Pouch screen through the Game helper to check the values offered while a
 * template form field is focused. It covers server lists and fallback lists, picking a value by
 * keys, wheel or click, and the grey hint of an empty field. It also calls
 * CommandPouchTemplateValueSuggestions directly for fallback rules, the partial command used to
 * ask for values, and placeholder hints. Before each test a config with only Gamemode and Give is
 * loaded and the game rejoins with the screen closed, so each test reopens the screen with key R.
 */
package com.caldedex.commandpouch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TemplateValueSuggestionsTest {
    /**
     * Shared by all tests; the fallback test passes it to refreshCache and to each lookup.
     */
    private static Minecraft minecraft;

    @BeforeAll
    static void startWithTwoPlayers() {
        // Two players give the names Alex and Player that the target lists expect.
        minecraft = Game.start("--players", "Player,Alex");
    }

    @BeforeEach
    void customCommands() {
        // Gamemode comes first and Give second; the tests open them with clicks at y 60 and 86.
        Game.useConfig("{\"categories\":[{\"name\":\"Custom\",\"commands\":["
                + "{\"label\":\"Gamemode\",\"command\":\"/gamemode {mode} {player}\"},"
                + "{\"label\":\"Give\",\"command\":\"/give {player=@s} {item} {count=1}\"}]}]}");
        Game.play("join");
        Game.closeScreen();
    }

    @SuppressWarnings("unchecked")
    private static List<String> suggestions() throws ReflectiveOperationException {
        var field = CommandPouchScreen.class.getDeclaredField("templateSuggestions");
        field.setAccessible(true);
        // Works only while the current screen is a CommandPouchScreen. List.copyOf takes a
        // snapshot, so later screen changes cannot alter what an assertion compares.
        return List.copyOf((List<String>) field.get(Game.screen()));
    }

    /** Checks the Count field (empty, unfocused) of the Give form: a short grey hint, not "<enter value>" nor a value. */
    private static void assertCountShowsGreyHint() {
        BufferedImage frame = Game.frame();
        int right = 0;
        // Scans a band of the Count field, x 530 to 919 and y 316 to 351, and treats every pixel
        // that differs from the background colour 0x20242A as drawn text.
        for (int y = 316; y < 352; y++) {
            for (int x = 530; x < 920; x++) {
                int rgb = frame.getRGB(x, y) & 0xFFFFFF;
                if (rgb != 0x20242A) {
                    right = Math.max(right, x);
                    // Only the low byte, the blue channel, is checked: every drawn pixel must be
                    // at most 0x83, that is, dim.
                    assertTrue((rgb & 0xFF) <= 0x83, Integer.toHexString(rgb));
                }
            }
        }
        // The rightmost drawn pixel must lie between 531 and 559, so the hint is under 30 pixels
        // wide, too short for a longer placeholder text.
        assertTrue(right > 530 && right < 560, "hint ends at " + right);
    }

    @Test
    void theFocusedFieldListsTheServersValuesOrTheFallbackAndKeysWheelAndClickPickOne() throws Exception {
        Game.play("key R", "click 272 58", "click 400 86");
        // With the connection up, the focused first field of Give offers selectors and both
        // players' names.
        assertEquals(List.of("@a", "@e", "@p", "@r", "@s", "Alex", "Player"), suggestions());
        assertCountShowsGreyHint();
        Game.play("key ESCAPE");
        // Escape empties the list but leaves the form open, as the next steps keep typing into it.
        assertEquals(List.of(), suggestions());
        // the list sits left of the form: the wheel over it scrolls it, then Down, Down, Up and Enter take "@p"
        Game.play("key BACKSPACE", "scroll 150 100 -1", "key DOWN", "key DOWN", "key UP", "key ENTER", "key TAB", "type minecraft:d");
        // Typing "minecraft:d" in the item field narrows the list to its one match.
        assertEquals(List.of("minecraft:diamond"), suggestions());
        // a single row sits above the form
        assertEquals(List.of("command: give @p minecraft:diamond 2", "screen: none"),
                Game.play("click 300 30", "key TAB", "type 2", "key ENTER"));

        Game.play("key R", "click 272 58", "leave", "click 400 60");
        // "leave" comes after the category click and before Give's neighbour Gamemode opens, so
        // the mode field shows the fallback game modes in this order.
        assertEquals(List.of("creative", "survival", "adventure", "spectator"), suggestions());
        Game.play("key TAB", "key TAB");
        // Without the game, the player field's fallback offers only selectors, with neither player
        // name nor @e.
        assertEquals(List.of("@a", "@p", "@r", "@s"), suggestions());
    }

    @Test
    void aClickOnARowOverTheBottomControlsAcceptsItInsteadOfLeavingTheForm() {
        Game.play("key R", "click 272 58", "click 400 60");
        // The first click lands on a suggestion row drawn over the bottom controls and takes
        // spectator instead of leaving the form. The second runs the form, and the empty player
        // field adds nothing to the command.
        assertEquals(List.of("command: gamemode spectator", "screen: none"), Game.play("click 300 228", "click 415 164"));
    }

    @Test
    void fallbackRulesTryCommandSpecificAndPlayerOnlyRulesFirstAndSendBlockPositionsToCoordinates() {
        CommandPouchTemplateValueSuggestions.refreshCache(minecraft);
        // An "id" field in a give command gives items, while "Id" in "/summon " gives entities, so
        // the field name's case and a leading slash do not stop the command-specific rule.
        assertEquals(List.of("minecraft:apple", "minecraft:stone", "minecraft:torch", "minecraft:diamond", "minecraft:oak_planks"),
                CommandPouchTemplateValueSuggestions.getFallbackSuggestions("id", "", minecraft, "give @s "));
        assertEquals(List.of("minecraft:cow", "minecraft:pig", "minecraft:wolf", "minecraft:horse", "minecraft:zombie"),
                CommandPouchTemplateValueSuggestions.getFallbackSuggestions("Id", "", minecraft, "/summon "));
        // After "gamemode creative " the target list lacks @e and @n, which the "tp " case below
        // includes, so a player-only rule wins there.
        assertEquals(List.of("@a", "@p", "@r", "@s", "Alex", "Player"),
                CommandPouchTemplateValueSuggestions.getFallbackSuggestions("target", "", minecraft, "gamemode creative "));
        assertEquals(List.of("@a", "@e", "@n", "@p", "@r", "@s", "Alex", "Player"),
                CommandPouchTemplateValueSuggestions.getFallbackSuggestions("target", "", minecraft, "tp "));
        // "Block Position" on setblock gets coordinate forms rather than an empty list.
        assertEquals(List.of("~", "^ ^ ^", "~ ~ ~", "8 64 -3"),
                CommandPouchTemplateValueSuggestions.getFallbackSuggestions("Block Position", "", minecraft, "setblock "));
    }

    @Test
    void thePartialCommandFillsEarlierFieldsAndEndsAtTheFocusedValue() {
        List<CommandPouchTemplateValueSuggestions.TemplateArgument> fields = List.of(
                new CommandPouchTemplateValueSuggestions.TemplateArgument("{who}", "Who", " Alex "),
                new CommandPouchTemplateValueSuggestions.TemplateArgument("{item=minecraft:stone}", "Item", ""),
                new CommandPouchTemplateValueSuggestions.TemplateArgument("{count}", "Count", ""),
                new CommandPouchTemplateValueSuggestions.TemplateArgument("{note}", "Note", "di"));
        String template = "/give {who} {item=minecraft:stone} {count} {note}";
        // With index 3 (Note focused), " Alex " is trimmed, the empty Item takes its inline
        // default and the empty Count becomes 1. The text then ends with the focused value "di",
        // without the slash.
        assertEquals("give Alex minecraft:stone 1 di", CommandPouchTemplateValueSuggestions.buildPartialCommand(template, fields, 3));
        // With index 1 the text stops after "Alex " with its trailing space, right where the Item
        // value would start.
        assertEquals("give Alex ", CommandPouchTemplateValueSuggestions.buildPartialCommand(template, fields, 1));
        // Index 4 is past the last field, so every placeholder stays as written and only the slash
        // is gone.
        assertEquals("give {who} {item=minecraft:stone} {count} {note}", CommandPouchTemplateValueSuggestions.buildPartialCommand(template, fields, 4));
        // An empty Id in a summon command is filled with minecraft:pig before the focused Pos.
        assertEquals("summon minecraft:pig ", CommandPouchTemplateValueSuggestions.buildPartialCommand("summon {id} {pos}", List.of(
                new CommandPouchTemplateValueSuggestions.TemplateArgument("{id}", "Id", ""),
                new CommandPouchTemplateValueSuggestions.TemplateArgument("{pos}", "Pos", "")), 1));
    }

    @Test
    void theHintIsTheInlineDefaultOrTheInferredValueButNeverValue() {
        assertEquals("5", CommandPouchTemplateValueSuggestions.getPlaceholderHint("{count=5}", "Count", "/give {count=5}"));
        // An empty inline default falls back to the inferred 1.
        assertEquals("1", CommandPouchTemplateValueSuggestions.getPlaceholderHint("{count=}", "Count", "/give {count=}"));
        assertEquals("@s", CommandPouchTemplateValueSuggestions.getPlaceholderHint("{player}", "Player", "/give {player}"));
        assertEquals("minecraft:pig", CommandPouchTemplateValueSuggestions.getPlaceholderHint("{id}", "Id", "/summon {id}"));
        // A field with no inline default and no rule gets an empty hint, never the word value.
        assertEquals("", CommandPouchTemplateValueSuggestions.getPlaceholderHint("{value}", "Value", "/say {value}"));
    }
}
