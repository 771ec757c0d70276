/*
 * Keeps favorite commands in a static insertion-ordered set that is filled lazily from a text file
 * in the loader's config directory on first use and rewritten in full after every toggle. Each
 * file line holds one command as Base64 of its UTF-8 bytes, and commands are trimmed before being
 * stored or looked up.
 */
package com.caldedex.commandpouch;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

final class CommandPouchFavorites {
	private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("commandpouch-favorites.txt");
	private static final Set<String> FAVORITES = new LinkedHashSet<>();
	/**
	 * Set before reading, so a failed or missing read is not retried and the set simply starts
	 * empty.
	 */
	private static boolean loaded;

	private CommandPouchFavorites() {
	}

	static boolean isFavorite(String command) {
		load();
		return command != null && FAVORITES.contains(command.trim());
	}

	static void toggle(String command) {
		if (command == null || command.isBlank()) {
			return;
		}
		load();
		String trimmed = command.trim();
		// remove returns false when the command is absent, so one call adds a new command and
		// removes an existing one.
		if (!FAVORITES.remove(trimmed)) {
			FAVORITES.add(trimmed);
		}
		save();
	}

	static List<String> all() {
		load();
		return new ArrayList<>(FAVORITES);
	}

	private static void load() {
		if (loaded) {
			return;
		}
		loaded = true;
		if (!Files.exists(PATH)) {
			return;
		}
		try {
			for (String line : Files.readAllLines(PATH, StandardCharsets.UTF_8)) {
				String trimmed = line.trim();
				if (trimmed.isEmpty()) {
					continue;
				}
				try {
					// Lines that are not valid Base64 throw IllegalArgumentException and are
					// skipped without a warning.
					String command = new String(Base64.getDecoder().decode(trimmed), StandardCharsets.UTF_8).trim();
					if (!command.isEmpty()) {
						FAVORITES.add(command);
					}
				} catch (IllegalArgumentException ignored) {
				}
			}
		} catch (IOException exception) {
			CommandPouchClient.LOGGER.warn("Could not read commandpouch-favorites.txt.", exception);
		}
	}

	private static void save() {
		try {
			Files.createDirectories(PATH.getParent());
			ArrayList<String> lines = new ArrayList<>();
			for (String favorite : FAVORITES) {
				lines.add(Base64.getEncoder().encodeToString(favorite.getBytes(StandardCharsets.UTF_8)));
			}
			Files.write(PATH, lines, StandardCharsets.UTF_8);
		} catch (IOException exception) {
			CommandPouchClient.LOGGER.warn("Could not save commandpouch-favorites.txt.", exception);
		}
	}
}
