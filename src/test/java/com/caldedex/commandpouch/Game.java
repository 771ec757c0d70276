package com.caldedex.commandpouch;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;

/**
 * Test helper: the game stand-in with the mod loaded (mixins applied), started once per test JVM in the temporary game
 * dir that the test session made, and driven by input lines as a player drives it.
 */
final class Game {
    private Game() {
    }

    static Minecraft start(String... args) {
        try {
            return Main.start(args);
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** Plays the lines and returns what the game printed meanwhile. */
    static List<String> play(String... lines) {
        Minecraft minecraft = start();
        int from = minecraft.log.size();
        for (String line : lines) {
            Main.run(line);
        }
        return List.copyOf(minecraft.log.subList(from, minecraft.log.size()));
    }

    /** Plays the lines and returns the last frame (twice the GUI size). */
    static BufferedImage frame(String... lines) {
        File shot = config("frame.png").toFile();
        play(lines);
        play("screenshot " + shot);
        try {
            return ImageIO.read(shot);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    static Screen screen() {
        return start().gui.screen();
    }

    static void closeScreen() {
        if (screen() != null) {
            start().gui.setScreen(null);
        }
    }

    static Path config(String name) {
        return FabricLoader.getInstance().getConfigDir().resolve(name);
    }

    static String read(String name) {
        try {
            return Files.readString(config(name));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Writes commandpouch.json and loads it as the start does. */
    static void useConfig(String json) {
        start();
        try {
            Files.writeString(config("commandpouch.json"), json);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        CommandPouchConfig.load();
    }

    /** Uses a config of the categories C0, C1, ... that each hold one command, Say: /say c0, /say c1, ... */
    static void useNumberedCategories(int count) {
        StringBuilder json = new StringBuilder("{\"categories\":[");
        for (int i = 0; i < count; i++) {
            json.append(i == 0 ? "" : ",").append("{\"name\":\"C").append(i)
                    .append("\",\"commands\":[{\"label\":\"Say\",\"command\":\"/say c").append(i).append("\"}]}");
        }
        useConfig(json + "]}");
    }
}
