/*
 * Checks the settings screen, opened from the gear on the menu or the "modmenu" line: a slider
 * sets the menu scale and a button captures a new open key. Cancel discards changes, Reset undoes
 * the slider, and Save writes the scale into commandpouch.json, keeping the file's other keys, and
 * the key to options.txt.
 */
package com.caldedex.commandpouch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SettingsTest {
    @BeforeEach
    void defaults() {
        // "{}" loads with default values, so each test starts at a scale of 100.
        Game.useConfig("{}");
        Game.closeScreen();
    }

    @Test
    void theGearOpensTheSettingsWhoseSaveWritesTheSizeAndTheKeyAndTheWheelFollows() throws Exception {
        // An extra key is put at the start of the file so the test can check that Save keeps it.
        Files.writeString(Game.config("commandpouch.json"), Game.read("commandpouch.json").replaceFirst("\\{", "{\"extra\": 7,"));
        String settings = "screen: CommandPouchSettingsScreen";
        String menu = "screen: CommandPouchScreen";
        // Cancel discards a new size and a captured key.
        assertEquals(List.of(menu, settings, menu),
                Game.play("key R", "click 235 227", "click 103 107", "click 240 137", "key K", "click 258 201"));
        assertTrue(Game.read("commandpouch.json").contains("\"menuScale\": 100"));
        assertEquals('R', CommandPouchClient.getOpenKey().getValue());
        // Reset undoes the slider; the captured K is saved as the open key.
        assertEquals(List.of(settings, menu),
                Game.play("click 235 227", "click 103 107", "click 132 201", "click 240 137", "key K", "click 348 201"));
        assertTrue(Game.read("commandpouch.json").contains("\"menuScale\": 100"));
        // Escape cancels the capture; Save writes 150 % and keeps the file's other keys.
        assertEquals(List.of(settings, menu),
                Game.play("click 235 227", "click 377 107", "click 240 137", "key ESCAPE", "click 348 201"));
        String file = Game.read("commandpouch.json");
        assertTrue(file.contains("\"menuScale\": 150") && file.contains("\"extra\": 7"), file);
        // options.txt sits next to the config directory and holds only the open key's binding.
        assertEquals(List.of("key_key.commandpouch.open:75"), Files.readAllLines(Game.config("").resolveSibling("options.txt")));
        // At 150 % (350, 114) is drawn and hit as slot 1, not empty space; K closes the menu.
        BufferedImage frame = Game.frame();
        // Points are doubled in the frame, so (700, 228) is GUI (350, 114), drawn as slot 1 at 150
        // % and so unlike the background at (20, 20).
        assertNotEquals(frame.getRGB(40, 40), frame.getRGB(700, 228));
        assertEquals(List.of("screen: none"), Game.play("click 350 114", "key K"));
    }

    @Test
    void sliderClicksSnapToStepsOfFiveWithinSixtyToOneHundredFifty() {
        // Pairs of slider x and saved scale: 100 and 380 reach the ends 60 and 150, while 185 and
        // 188 fall on opposite sides of a step boundary and give 85 and 90.
        int[][] clicks = {{100, 60}, {185, 85}, {188, 90}, {380, 150}};
        for (int[] click : clicks) {
            // Each round opens the settings, clicks the slider and saves with (348, 201).
            Game.play("modmenu", "click " + click[0] + " 107", "click 348 201");
            assertEquals(click[1], CommandPouchConfig.get().ui.menuScale, "x " + click[0]);
        }
    }
}
