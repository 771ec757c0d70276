package com.caldedex.commandpouch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BrowseCategoriesTest {
    @BeforeEach
    void closeAnyScreen() {
        Game.closeScreen();
    }

    @Test
    void aClickOnASlotOpensItsListASecondClickClosesItAndHoverNamesTheSlot() {
        Game.useConfig(""); // an empty file: the default categories
        assertEquals(List.of("screen: CommandPouchScreen", "command: gamerule keepInventory true", "screen: none"),
                Game.play("key R", "click 305 114", "click 400 117"));
        // closed again, the list's place is empty space: the click there closes the menu
        assertEquals(List.of("screen: CommandPouchScreen", "screen: none"),
                Game.play("key R", "click 305 114", "click 305 114", "click 400 117"));

        // the name above the wheel: its inked width is a few pixels under the font's advance width
        Game.play("key R");
        assertEquals(Minecraft.getInstance().font.width("Game Rules"), labelWidth("move 305 114"), 6);
        assertEquals(Minecraft.getInstance().font.width("Time / Weather"), labelWidth("move 272 58"), 6);
        assertEquals(0, labelWidth("move 20 20"));
    }

    @Test
    void withMoreThanSixCategoriesArrowsAndTheMouseWheelChangePageAndDotsShowIt() {
        Game.useNumberedCategories(13);
        // three pages: the wheel's centre moves up to y 110, the controls to y 213, the dots to (231, 240) every 7
        BufferedImage frame = Game.frame("key R", "click 340 223");
        assertEquals(0xFF555960, frame.getRGB(2 * 232, 2 * 241));
        assertEquals(0xFF9FBC68, frame.getRGB(2 * 239, 2 * 241));
        assertEquals(List.of("command: say c6", "screen: none"), Game.play("click 272 54", "click 400 57"));

        assertEquals(List.of("command: say c12", "screen: none"),
                Game.play("key R", "click 140 223", "click 272 54", "click 400 57").subList(1, 3));
        assertEquals(List.of("command: say c7", "screen: none"),
                Game.play("key R", "scroll 240 110 -1", "click 305 110", "click 400 113").subList(1, 3));
        assertEquals(List.of("command: say c12", "screen: none"),
                Game.play("key R", "scroll 240 110 1", "click 272 54", "click 400 57").subList(1, 3));
    }

    @Test
    void atAnotherMenuScaleTheWheelIsHitWhereItIsDrawn() {
        Game.useConfig("{\"ui\":{\"menuScale\":60},"
                + "\"categories\":[{\"name\":\"T\",\"commands\":[{\"label\":\"Day\",\"command\":\"/time set day\"}]}]}");
        // scaled about the screen's centre (240, 135): slot 0 (272, 58) is drawn at (259, 89), its first card at x 312..397
        assertEquals(List.of("screen: CommandPouchScreen", "screen: none"), Game.play("key R", "click 272 58"));
        assertEquals(List.of("screen: CommandPouchScreen", "command: time set day", "screen: none"),
                Game.play("key R", "click 259 89", "click 315 90"));
    }

    /** Plays the line, then measures the near-white text above the wheel in the frame (0: none). */
    private static int labelWidth(String line) {
        BufferedImage frame = Game.frame(line);
        int left = Integer.MAX_VALUE;
        int right = -1;
        for (int x = 0; x < frame.getWidth(); x++) {
            for (int y = 0; y < 48; y++) {
                int rgb = frame.getRGB(x, y);
                if ((rgb & 0xFF) > 200 && (rgb >> 8 & 0xFF) > 200 && (rgb >> 16 & 0xFF) > 200) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        return right < 0 ? 0 : (right - left + 1) / 2;
    }
}
