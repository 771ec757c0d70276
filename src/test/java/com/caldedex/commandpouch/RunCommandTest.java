package com.caldedex.commandpouch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class RunCommandTest {
    @Test
    void aLeftClickOnACardSendsItWithoutTheSlashAndClosesTheMenu() {
        Game.useConfig("");
        assertEquals(List.of("screen: CommandPouchScreen", "command: time set day", "screen: none"),
                Game.play("key R", "click 272 58", "click 400 61"));
    }
}
