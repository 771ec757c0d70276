/*
 * Checks the organizer, which lets a category beyond the visible wheel be swapped into a wheel
 * slot, and that the new order is written to commandpouch.json.
 */
package com.caldedex.commandpouch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class OrganizerTest {
    @Test
    void anExtraCategoryPickedInTheGridSwapsWithAWheelSlotAndTheOrderIsSaved() {
        Game.useNumberedCategories(8);
        // two pages: wheel centre (240, 110), organizer button (339, 27), grid left of the wheel: C7 at (56, 99)
        assertEquals(List.of("screen: CommandPouchScreen"), Game.play("key R", "click 350 38", "click 75 118", "click 272 54"));

        StringBuilder order = new StringBuilder();
        // The regex picks the category names in file order from the pretty-printed JSON.
        Matcher name = Pattern.compile("\"name\": \"(C\\d)\"").matcher(Game.read("commandpouch.json"));
        while (name.find()) {
            order.append(name.group(1));
        }
        // Only the two swapped entries move: C7 comes first and C0 takes C7's old last place.
        assertEquals("C7C1C2C3C4C5C6C0", order.toString());
        // Escape leaves the organizer but not the menu; slot 0 now opens C7, whose card sends "say
        // c7".
        assertEquals(List.of("command: say c7", "screen: none"), Game.play("key ESCAPE", "click 272 54", "click 400 57"));
    }
}
