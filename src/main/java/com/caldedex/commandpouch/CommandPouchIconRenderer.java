/*
 * Resolves display names for a fixed list of icon ids and forwards drawing to the texture icons,
 * drawing nothing for the automatic choice. Names are read once from a bundled properties resource
 * when the class initializes, and any id the resource lacks falls back to a built-in name.
 */
package com.caldedex.commandpouch;

import com.caldedex.commandpouch.texture.CommandPouchTextureIcons;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class CommandPouchIconRenderer {
	public static final List<String> ICON_IDS = List.of(
		"auto",
		"hourglass",
		"lightning",
		"sword",
		"heart",
		"diamond",
		"chest",
		"star",
		"key",
		"coin",
		"potion",
		"block"
	);
	private static final String NAMES_RESOURCE = "/assets/commandpouch/icon_names.properties";
	private static final Properties ICON_NAMES = loadNames();

	private CommandPouchIconRenderer() {
	}

	public static boolean isSupported(String iconId) {
		return ICON_IDS.contains(iconId);
	}

	public static String displayName(String iconId) {
		// Null or blank ids are treated as auto, so they get the automatic name.
		String key = iconId == null || iconId.isBlank() ? "auto" : iconId;
		// Resource entries take precedence; the switch fallback is used only for keys missing from
		// the properties.
		return ICON_NAMES.getProperty(key, fallbackName(key));
	}

	public static void draw(GuiGraphicsExtractor graphics, String iconId, int x, int y) {
		// Null, blank and auto ids return early, so CommandPouchTextureIcons only ever receives
		// explicit ids.
		if (iconId == null || iconId.isBlank() || "auto".equals(iconId)) {
			return;
		}
		CommandPouchTextureIcons.draw(graphics, iconId, x, y);
	}

	private static Properties loadNames() {
		Properties names = new Properties();
		try (InputStream stream = CommandPouchIconRenderer.class.getResourceAsStream(NAMES_RESOURCE)) {
			if (stream != null) {
				names.load(new InputStreamReader(stream, StandardCharsets.UTF_8));
			}
		} catch (IOException ignored) {
			// Display names then fall back to the built-in defaults.
		}
		return names;
	}

	private static String fallbackName(String iconId) {
		return switch (iconId) {
			case "hourglass" -> "Clock";
			case "lightning" -> "Creeper Head";
			case "sword" -> "Diamond Sword";
			case "heart" -> "Diamond";
			case "diamond" -> "Crafting Table";
			case "chest" -> "Chest";
			case "star" -> "Book and Quill";
			case "key" -> "Zombie Head";
			case "coin" -> "Emerald";
			case "potion" -> "Potion";
			case "block" -> "Ruby";
			case "auto" -> "Automatic";
			// Any id not listed above also reads as Automatic.
			default -> "Automatic";
		};
	}
}
