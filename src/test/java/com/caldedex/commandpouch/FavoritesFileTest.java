package com.caldedex.commandpouch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class FavoritesFileTest {
    @Test
    void favoritesAreTrimmedAndTheFileSkipsUndecodableAndBlankLines() throws Exception {
        Game.useConfig("{\"categories\":[{\"name\":\"Custom\",\"commands\":["
                + "{\"label\":\"Home\",\"command\":\" /home\"},{\"label\":\"Spawn\",\"command\":\"/spawn\"}]}]}");
        // " /home ", "/spawn", "/home", before the first read of the file in this JVM
        Files.writeString(Game.config("commandpouch-favorites.txt"), "%%%\n\n   \n IC9ob21lIA== \nL3NwYXdu\nL2hvbWU=\n");
        assertEquals(List.of("/home", "/spawn"), CommandPouchFavorites.all());
        assertEquals(List.of("screen: CommandPouchScreen", "command: home", "screen: none"),
                Game.play("key R", "click 240 114", "click 400 117"));

        // the card " /home" is the stored "/home": a right click removes it, the next one stores it trimmed
        Game.play("key R", "click 272 58", "click 400 61 right");
        assertEquals("L3NwYXdu\n", Game.read("commandpouch-favorites.txt"));
        Game.play("click 400 61 right");
        assertEquals("L3NwYXdu\nL2hvbWU=\n", Game.read("commandpouch-favorites.txt"));
    }
}
