// Stand-in for Minecraft's options (not rebuilt here): the key mappings, saved to and read from options.txt.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class Options {
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Path file;

    Options(Path gameDir) {
        this.file = gameDir.resolve("options.txt");
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        for (KeyMapping mapping : keyMappings) {
            lines.add("key_" + mapping.getName() + ":" + mapping.saveString());
        }
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public void load() throws IOException {
        if (!Files.exists(file)) {
            return;
        }
        for (String line : Files.readAllLines(file)) {
            int colon = line.lastIndexOf(':');
            for (KeyMapping mapping : keyMappings) {
                if (colon > 0 && line.substring(0, colon).equals("key_" + mapping.getName())) {
                    // Parses the value as an integer key code, matching this stub's saveString;
                    // the game's options.txt holds key names there instead.
                    mapping.setKey(InputConstants.Type.KEYSYM.getOrCreate(Integer.parseInt(line.substring(colon + 1))));
                }
            }
        }
        KeyMapping.resetMapping();
    }
}
