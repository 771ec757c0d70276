/*
 * Checks the delete screen, whose rows list every category followed by its commands. A click
 * toggles a mark on a row, the mouse wheel scrolls the seven visible rows, Delete removes the
 * marked rows, and Cancel returns to the same menu. Results are read back from commandpouch.json
 * after a reload.
 */
package com.caldedex.commandpouch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DeleteCommandsTest {
    // Delete screen at 480 x 270: rows x 74..406, row i at y 60 + 21 i (18 high, 7 shown); Cancel 264..338 and
    // Delete 344..414 at y 223..243. Rows: A a1 a2 a3 B b1 b2 C c1 c2 c3.
    private static final String DELETE = "click 380 233";

    @BeforeEach
    void threeCategories() {
        // Three categories give eleven rows, four more than the seven shown, so some rows can only
        // be reached by scrolling.
        Game.useConfig("{\"categories\":[" + category("A", 3) + "," + category("B", 2) + "," + category("C", 3) + "]}");
        Game.closeScreen();
    }

    private static String category(String name, int count) {
        List<String> buttons = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Labels are the lower-case category name plus a 1-based index, such as a1; every
            // command is "/x".
            buttons.add("{\"label\":\"" + name.toLowerCase() + i + "\",\"command\":\"/x\"}");
        }
        return "{\"name\":\"" + name + "\",\"commands\":[" + String.join(",", buttons) + "]}";
    }

    private static String remaining() {
        // The reload makes the result reflect what Delete wrote to disk.
        CommandPouchConfig.load();
        return CommandPouchConfig.get().categories.stream()
                .map(category -> category.name + category.commands.stream().map(button -> button.label).toList())
                .toList().toString();
    }

    @Test
    void rowsToggleAMarkDeleteRemovesTheMarkedOnesAndTheWheelScrollsWhileCancelReturns() {
        Game.play("key R");
        CommandPouchScreen menu = (CommandPouchScreen) Game.screen();
        assertEquals(List.of("screen: CommandPouchDeleteScreen", "screen: CommandPouchScreen"),
                Game.play("click 187 226", "click 240 90", "click 240 90", DELETE, "click 300 233"));
        assertSame(menu, Game.screen());
        assertEquals(List.of("screen: CommandPouchDeleteScreen", "screen: CommandPouchScreen"),
                Game.play("click 187 226", "scroll 240 100 -1", "click 240 90", DELETE));
        assertNotSame(menu, Game.screen());
        assertEquals("[A[a1, a3], B[b1, b2], C[c1, c2, c3]]", remaining());
    }

    @Test
    void aMarkedCategoryGoesWithItsCommandsAndMarkedCommandsGoByTheirOwnIndex() {
        // the title (y 27 at 480 x 270) shows in white
        BufferedImage frame = Game.frame("key R", "click 187 226");
        // The frame is twice the GUI size, so the title row at GUI y 31 and the x range 190..290
        // are doubled.
        assertTrue(IntStream.range(2 * 190, 2 * 290).anyMatch(x -> frame.getRGB(x, 2 * 31) == 0xFFFFFFFF));
        // Marked rows: y 90 is row 1, a1; y 132 is row 3, a3; y 153 is row 4, B; y 174 is row 5,
        // b1. After four wheel steps y 174 is row 9, c2, so B goes with b1 and b2.
        Game.play("click 240 90", "click 240 132", "click 240 153", "click 240 174",
                "scroll 240 100 -1", "scroll 240 100 -1", "scroll 240 100 -1", "scroll 240 100 -1", "click 240 174", DELETE);
        assertEquals("[A[a2], C[c1, c3]]", remaining());
    }
}
