/*
 * Maps a fixed set of icon names to PNG textures in the commandpouch namespace and draws one as a
 * square centred on a point. Callers pass a name; unknown names and non-positive sizes draw
 * nothing, and the settings helper follows the same path at the smaller size.
 */
package com.caldedex.commandpouch.texture;

import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class CommandPouchTextureIcons {
    public static final int ICON_SIZE = 32;
    public static final int SETTINGS_SIZE = 16;

    /**
     * Map.ofEntries rejects duplicate keys when the class loads, so each name may appear only
     * once.
     */
    private static final Map<String, Identifier> ICONS = Map.ofEntries(
        entry("hourglass"),
        entry("lightning"),
        entry("sword"),
        entry("heart"),
        entry("diamond"),
        entry("chest"),
        entry("star"),
        entry("key"),
        entry("coin"),
        entry("potion"),
        entry("block"),
        entry("settings")
    );

    private CommandPouchTextureIcons() {
    }

    private static Map.Entry<String, Identifier> entry(String name) {
        return Map.entry(name, Identifier.fromNamespaceAndPath("commandpouch", "textures/gui/icons/" + name + ".png"));
    }

    public static void draw(GuiGraphicsExtractor graphics, String iconId, int x, int y) {
        draw(graphics, iconId, x, y, ICON_SIZE);
    }

    // Draws the whole texture as a size x size square centred on (x, y).
    public static void draw(GuiGraphicsExtractor graphics, String iconId, int x, int y, int size) {
        Identifier texture = ICONS.get(iconId);
        if (texture == null || size <= 0) {
            return;
        }
        // Integer halving: size 32 at x 100 gives left 84 and right 116, while odd size 15 gives
        // left x-7 and right x+8, one pixel off centre.
        int left = x - size / 2;
        int top = y - size / 2;
        graphics.blit(texture, left, top, left + size, top + size, 0.0F, 1.0F, 0.0F, 1.0F);
    }

    public static void drawSettings(GuiGraphicsExtractor graphics, int x, int y) {
        draw(graphics, "settings", x, y, SETTINGS_SIZE);
    }
}
