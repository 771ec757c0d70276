/*
 * Checks that a left click on a command card sends the command without its leading slash and
 * closes the menu, and that a card drawn over the wheel or the organizer button gets the click
 * first.
 */
package com.caldedex.commandpouch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class RunCommandTest {
    @Test
    void aLeftClickOnACardSendsItWithoutTheSlashAndClosesTheMenu() {
        Game.useConfig("");
        // The log shows "time set day": the slash is removed before sending.
        assertEquals(List.of("screen: CommandPouchScreen", "command: time set day", "screen: none"),
                Game.play("key R", "click 272 58", "click 400 61"));
    }

    @Test
    void aCardOverTheWheelOrTheOrganizerButtonTakesTheClick() {
        Game.useConfig("{\"ui\":{\"menuScale\":150},\"categories\":[{\"name\":\"A\"},"
                + "{\"name\":\"B\",\"commands\":[{\"label\":\"Night\",\"command\":\"/time set night\"}]}]}");
        // At 150 % B's card is drawn over the wheel, and the click at (350, 108) runs the card
        // instead of hitting a slot.
        assertEquals(List.of("screen: CommandPouchScreen", "command: time set night", "screen: none"),
                Game.play("key R", "click 337 103", "click 350 108"));

        // Eight categories need two pages, which brings up the organizer button; slot 0's card
        // near (345, 47) overlaps it and still takes the click.
        Game.useNumberedCategories(8);
        assertEquals(List.of("screen: CommandPouchScreen", "command: say c0", "screen: none"),
                Game.play("key R", "click 273 52", "click 345 47"));
    }
}
