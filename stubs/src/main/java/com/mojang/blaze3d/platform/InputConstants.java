// Stand-in for Minecraft's input constants (not rebuilt here): keys are GLFW key codes with a readable name.
package com.mojang.blaze3d.platform;

import java.util.Locale;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    private static final Map<String, Integer> NAMED = Map.of("ESCAPE", 256, "ENTER", 257, "TAB", 258, "BACKSPACE", 259,
            "RIGHT", 262, "LEFT", 263, "DOWN", 264, "UP", 265, "SPACE", 32);

    private InputConstants() {
    }

    public static Key getKey(KeyEvent event) {
        return Type.KEYSYM.getOrCreate(event.key());
    }

    /** A key's code from its name: a letter or digit, a name such as ESCAPE, or a number. */
    public static int keyCode(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        if (NAMED.containsKey(upper)) {
            return NAMED.get(upper);
        }
        if (upper.length() == 1 && Character.isLetterOrDigit(upper.charAt(0))) {
            return upper.charAt(0);
        }
        return Integer.parseInt(name);
    }

    public enum Type {
        KEYSYM;

        public Key getOrCreate(int value) {
            return new Key(value);
        }
    }

    public record Key(int value) {
        public int getValue() {
            return value;
        }

        public Component getDisplayName() {
            for (Map.Entry<String, Integer> named : NAMED.entrySet()) {
                if (named.getValue() == value) {
                    return Component.literal(named.getKey());
                }
            }
            return Component.literal(Character.isLetterOrDigit(value) ? String.valueOf((char) value) : "Key " + value);
        }
    }
}
