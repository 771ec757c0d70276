// Stand-in for the game's start (Minecraft is a host program: not rebuilt here). Starts the game in a world joined
// to the server stand-in, runs the mod's client entrypoints, then plays input lines: after each line one client tick
// and one rendered frame, as the game does every frame.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public final class Main {
    private static Minecraft minecraft;
    private static List<String> players;
    private static double mouseX;
    private static double mouseY;
    private static BufferedImage frame;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        start(args);
        String script = option(args, "--script", null);
        try (BufferedReader reader = script == null
                ? new BufferedReader(new InputStreamReader(System.in))
                : Files.newBufferedReader(Path.of(script))) {
            for (String line; (line = reader.readLine()) != null && run(line); ) {
            }
        }
    }

    /** Starts the game once: options --players NAME,NAME (default: the local player "Player"). */
    public static Minecraft start(String... args) throws Exception {
        if (minecraft == null) {
            players = Arrays.asList(option(args, "--players", "Player").split(","));
            minecraft = new Minecraft(FabricLoader.getInstance().getGameDir(), System.out);
            minecraft.join(players);
            for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
                mod.onInitializeClient();
            }
            minecraft.options.load();
            render();
        }
        return minecraft;
    }

    /** Plays one input line, then one tick and one frame; false after quit. Errors are printed with their causes. */
    public static boolean run(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return true;
        }
        String[] words = trimmed.split("\\s+");
        int ticks = 1;
        try {
            Screen screen = minecraft.gui.screen();
            switch (words[0]) {
                case "size" -> {
                    minecraft.guiWidth = Integer.parseInt(words[1]);
                    minecraft.guiHeight = Integer.parseInt(words[2]);
                    if (screen != null) {
                        screen.init(minecraft, minecraft.guiWidth, minecraft.guiHeight);
                    }
                }
                case "press" -> press(InputConstants.keyCode(words[1]));
                case "release" -> release(InputConstants.keyCode(words[1]));
                case "key" -> {
                    press(InputConstants.keyCode(words[1]));
                    release(InputConstants.keyCode(words[1]));
                }
                case "type" -> trimmed.substring(4).trim().codePoints().forEach(codepoint -> {
                    if (minecraft.gui.screen() != null) {
                        minecraft.gui.screen().charTyped(new CharacterEvent(codepoint));
                    }
                });
                case "click" -> {
                    move(words);
                    if (screen != null) {
                        int button = words.length > 3 && words[3].equals("right") ? 1 : 0;
                        screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, button), false);
                    }
                }
                case "scroll" -> {
                    move(words);
                    if (screen != null) {
                        screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(words[3]));
                    }
                }
                case "move" -> move(words);
                case "tick" -> ticks = Integer.parseInt(words[1]);
                case "screenshot" -> ImageIO.write(frame, "png", new File(words[1]));
                case "modmenu" -> {
                    ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
                    minecraft.gui.setScreen(api.getModConfigScreenFactory().create(screen));
                }
                case "leave" -> minecraft.leave();
                case "join" -> minecraft.join(players);
                case "quit" -> {
                    return false;
                }
                default -> throw new IllegalArgumentException("unknown input line: " + trimmed);
            }
            // Ticks only once per input line, or as often as a tick line says, with one frame
            // after; the game ticks twenty times a second apart from its frames.
            for (int i = 0; i < ticks; i++) {
                minecraft.tick();
            }
            render();
        } catch (Exception | LinkageError exception) {
            List<String> causes = new ArrayList<>();
            for (Throwable cause = exception; cause != null; cause = cause.getCause()) {
                causes.add(cause.toString());
            }
            minecraft.print("error: " + String.join(" caused by: ", causes));
        }
        return true;
    }

    private static void press(int code) {
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(code);
        KeyMapping.set(key, true);
        Screen screen = minecraft.gui.screen();
        if (screen == null) {
            KeyMapping.click(key);
        } else {
            screen.keyPressed(new KeyEvent(code, 0, 0));
        }
    }

    private static void release(int code) {
        KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(code), false);
        if (minecraft.gui.screen() != null) {
            minecraft.gui.screen().keyReleased(new KeyEvent(code, 0, 0));
        }
    }

    private static void move(String[] words) {
        // Coordinates are taken directly in GUI units; the game converts window pixels to GUI
        // units by its GUI scale.
        mouseX = Double.parseDouble(words[1]);
        mouseY = Double.parseDouble(words[2]);
    }

    private static void render() {
        int scale = GuiGraphicsExtractor.PIXELS_PER_UNIT;
        frame = new BufferedImage(minecraft.guiWidth * scale, minecraft.guiHeight * scale, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(frame);
        graphics.fill(0, 0, minecraft.guiWidth, minecraft.guiHeight, minecraft.level == null ? 0xFF101010 : 0xFF6E8F5A);
        if (minecraft.gui.screen() != null) {
            minecraft.gui.screen().extractRenderState(graphics, (int) mouseX, (int) mouseY, 0.0F);
        }
    }

    private static String option(String[] args, String name, String fallback) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals(name)) {
                return args[i + 1];
            }
        }
        return fallback;
    }
}
