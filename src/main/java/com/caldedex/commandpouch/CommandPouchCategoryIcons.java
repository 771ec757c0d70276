/*
 * Keeps an icon choice for each category in a properties file in the Fabric config directory. The
 * file is read lazily into one shared Properties map on first access. Category names are trimmed
 * and lower-cased before use as keys, so "Custom " and "custom" share one entry. Icon ids are
 * checked with CommandPouchIconRenderer.isSupported, and "auto" serves both as the fallback and as
 * the meaning of having no entry. Both public methods are synchronized, and setIcon rewrites the
 * whole file after each change.
 */
package com.caldedex.commandpouch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public final class CommandPouchCategoryIcons {
    private static final Path ICONS_PATH = FabricLoader.getInstance().getConfigDir().resolve("commandpouch-category-icons.properties");
    private static final Properties ICONS = new Properties();
    /**
     * Set before the file is read, so a failed or missing read is not retried and the map simply
     * stays empty.
     */
    private static boolean loaded = false;

    private CommandPouchCategoryIcons() {}

    public static synchronized String getIcon(String categoryName) {
        ensureLoaded();
        // A stored id that isSupported no longer accepts also reads back as "auto".
        return sanitizeIconId(ICONS.getProperty(normalize(categoryName), "auto"));
    }

    public static synchronized void setIcon(String categoryName, String iconId) {
        String name = normalize(categoryName);
        // A null or blank name is ignored before loading, so it never becomes a key.
        if (name.isEmpty()) return;
        ensureLoaded();
        String safe = sanitizeIconId(iconId);
        // Choosing "auto" (or any unsupported id, which sanitizes to it) deletes the key, so the
        // file holds only explicit choices.
        if ("auto".equals(safe)) {
            ICONS.remove(name);
        } else {
            ICONS.setProperty(name, safe);
        }
        save();
    }

    private static void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        if (!Files.exists(ICONS_PATH)) return;
        try (BufferedReader reader = Files.newBufferedReader(ICONS_PATH, StandardCharsets.UTF_8)) {
            ICONS.load(reader);
        } catch (Exception e) {
            CommandPouchClient.LOGGER.warn("Could not read commandpouch-category-icons.properties.", e);
        }
    }

    private static void save() {
        try {
            Files.createDirectories(ICONS_PATH.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(ICONS_PATH, StandardCharsets.UTF_8)) {
                ICONS.store(writer, "Command Pouch category icons");
            }
        } catch (Exception e) {
            CommandPouchClient.LOGGER.warn("Could not save commandpouch-category-icons.properties.", e);
        }
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    private static String sanitizeIconId(String value) {
        if (value == null) return "auto";
        String normalized = value.trim().toLowerCase(Locale.ROOT);
        return CommandPouchIconRenderer.isSupported(normalized) ? normalized : "auto";
    }
}
