/*
 * Loads, repairs and persists the JSON configuration: categories of labelled command buttons plus
 * a menu scale, held in one shared static Config. load parses the file with Gson and falls back to
 * built-in defaults. It then runs sanitize and writes the result back, while get loads lazily on
 * first use. sanitize enforces a non-blank title, a scale between 60 and 150, a non-null category
 * list, and no nameless categories or incomplete buttons. saveUiSettings writes only the "ui"
 * object into the existing file. Other classes, such as the delete screen, edit the object
 * returned by get in place.
 */
package com.caldedex.commandpouch;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public final class CommandPouchConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("commandpouch.json");

    /**
     * Null until the first load; get triggers that load.
     */
    private static Config config;

    /**
     * Root object bound by Gson to the top level of commandpouch.json.
     */
    public static final class Config {
        public String title = "Command Pouch";
        public UiSettings ui = new UiSettings();
        // No initializer: Gson keeps one when the key is missing, and a missing list must stay null.
        public List<Category> categories;

        // Legacy flat command list, read only for migration; sanitize clears it, so it is never written.
        private List<CommandButton> commands;
    }

    public static final class UiSettings {
        /**
         * Relative size of the Command Pouch menu in percent.
         * 100 is the default. 150 is 50% larger. 60 is smaller.
         */
        public int menuScale = 100;
    }

    /**
     * Gson builds these with the no-arg constructor; sanitize replaces a null commands list and
     * drops categories whose name is null or blank.
     */
    public static final class Category {
        public String name;
        public List<CommandButton> commands = new ArrayList<>();

        public Category() {}

        public Category(String name) {
            this.name = name;
        }
    }

    /**
     * A button is kept by sanitize only when both label and command are non-blank.
     */
    public static final class CommandButton {
        public String label;
        public String command;

        public CommandButton() {}

        public CommandButton(String label, String command) {
            this.label = label;
            this.command = command;
        }
    }

    private CommandPouchConfig() {}

    /**
     * An unreadable file, a parse error or an empty file (fromJson gives null) all fall back to
     * the defaults. The result is sanitized and written back, so the file is rewritten in
     * sanitized form on every load, except a file that could not be read, which is left as it is.
     */
    public static void load() {
        Config loaded = null;
        boolean unreadable = false;

        // A missing file leaves loaded null, so the defaults are used and then written, creating
        // the file.
        if (Files.exists(CONFIG_PATH)) {
            try (BufferedReader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                loaded = GSON.fromJson(reader, Config.class);
            } catch (Exception e) {
                CommandPouchClient.LOGGER.warn("Could not read commandpouch.json. Using default configuration.", e);
                unreadable = true;
            }
        }

        if (loaded == null) {
            loaded = defaultConfig();
        }

        sanitize(loaded);
        config = loaded;
        // Skipping the save here keeps a file that failed to read from being overwritten with
        // defaults.
        if (!unreadable) {
            save();
        }
    }

    /**
     * Callers receive the shared instance itself, so their edits persist only once something saves
     * it.
     */
    public static Config get() {
        if (config == null) {
            load();
        }
        return config;
    }

    public static UiSettings defaultUiSettings() {
        return new UiSettings();
    }

    /**
     * Persists the UI settings, keeping the rest of the existing file as it is.
     */
    public static void saveUiSettings(UiSettings ui) {
        Config cfg = get();
        // The copy keeps the caller's UiSettings object from being aliased by the stored config.
        cfg.ui = copyUiSettings(ui);
        // Applies the scale rules before writing, for example 200 becomes 150 and 0 becomes 100.
        sanitize(cfg);

        // The raw JSON tree is read so that keys outside "ui", including ones this class does not
        // model, survive the save.
        JsonObject root = null;
        if (Files.exists(CONFIG_PATH)) {
            try (BufferedReader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                JsonElement parsed = JsonParser.parseReader(reader);
                if (parsed != null && parsed.isJsonObject()) {
                    root = parsed.getAsJsonObject();
                }
            } catch (Exception e) {
                CommandPouchClient.LOGGER.warn("Could not preserve commandpouch.json while saving UI settings.", e);
            }
        }

        // A missing, unreadable or non-object file falls back to serializing the whole current
        // config.
        if (root == null) {
            root = GSON.toJsonTree(cfg).getAsJsonObject();
        }

        // Only the "ui" member is replaced; any other member keeps what the file already held.
        root.add("ui", GSON.toJsonTree(cfg.ui));

        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (Exception e) {
            CommandPouchClient.LOGGER.warn("Could not save commandpouch.json.", e);
        }
    }

    private static UiSettings copyUiSettings(UiSettings source) {
        UiSettings copy = new UiSettings();
        copy.menuScale = source.menuScale;
        return copy;
    }

    /**
     * Writes the entire in-memory config, including categories; the delete screen calls this
     * through reflection.
     */
    private static void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
        } catch (Exception e) {
            CommandPouchClient.LOGGER.warn("Could not save commandpouch.json.", e);
        }
    }

    private static void sanitize(Config cfg) {
        if (cfg.title == null || cfg.title.isBlank()) {
            cfg.title = "Command Pouch";
        }

        if (cfg.ui == null) cfg.ui = new UiSettings();
        // Zero is treated as unset and becomes 100 before clamping; otherwise 40 becomes 60 and
        // 180 becomes 150.
        if (cfg.ui.menuScale == 0) cfg.ui.menuScale = 100;
        cfg.ui.menuScale = clamp(cfg.ui.menuScale, 60, 150);

        // A null or empty category list with legacy commands becomes a single "Custom" category
        // holding them. A null list with no legacy commands gets the defaults. An empty list with
        // no legacy commands stays empty, so deleting every category is kept.
        if (cfg.categories == null || cfg.categories.isEmpty()) {
            // Migrate commands from the old flat config format into a custom category.
            if (cfg.commands != null && !cfg.commands.isEmpty()) {
                Category custom = new Category("Custom");
                custom.commands.addAll(cfg.commands);

                cfg.categories = new ArrayList<>();
                cfg.categories.add(custom);
            } else {
                if (cfg.categories == null) {
                    cfg.categories = defaultConfig().categories;
                } else {
                    cfg.categories = new ArrayList<>();
                }
            }
        }

        // Cleared after migration so the legacy list is never serialized back.
        cfg.commands = null;

        // Runs after migration, so a migrated "Custom" category always survives this filter.
        cfg.categories.removeIf(category -> category == null || category.name == null || category.name.isBlank());

        for (Category category : cfg.categories) {
            if (category.commands == null) {
                category.commands = new ArrayList<>();
            }

            category.commands.removeIf(button -> button == null
                    || button.label == null
                    || button.label.isBlank()
                    || button.command == null
                    || button.command.isBlank());
        }
    }

    /**
     * Bounds value to [min, max], for example clamp(45, 60, 150) is 60.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Builds fresh objects on each call, so the list taken at the null-categories branch of
     * sanitize is not shared with any other config. The defaults are five categories.
     */
    private static Config defaultConfig() {
        Config cfg = new Config();
        cfg.categories = new ArrayList<>();

        Category timeWeather = new Category("Time / Weather");
        timeWeather.commands.add(new CommandButton("Day", "/time set day"));
        timeWeather.commands.add(new CommandButton("Night", "/time set night"));
        timeWeather.commands.add(new CommandButton("Rain", "/weather rain"));
        timeWeather.commands.add(new CommandButton("Clear Weather", "/weather clear"));
        cfg.categories.add(timeWeather);

        Category gameRules = new Category("Game Rules");
        gameRules.commands.add(new CommandButton("Keep Inventory", "/gamerule keepInventory true"));
        gameRules.commands.add(new CommandButton("Mob Griefing", "/gamerule mobGriefing false"));
        gameRules.commands.add(new CommandButton("Daylight Cycle", "/gamerule doDaylightCycle true"));
        cfg.categories.add(gameRules);

        Category creative = new Category("Creative Tools");
        creative.commands.add(new CommandButton("Creative Mode", "/gamemode creative"));
        creative.commands.add(new CommandButton("Survival Mode", "/gamemode survival"));
        creative.commands.add(new CommandButton("Spectator Mode", "/gamemode spectator"));
        cfg.categories.add(creative);

        Category companion = new Category("Companion");
        companion.commands.add(new CommandButton("Summon Horse", "/summon horse ~ ~ ~"));
        companion.commands.add(new CommandButton("Summon Wolf", "/summon wolf ~ ~ ~"));
        cfg.categories.add(companion);

        Category custom = new Category("Custom");
        custom.commands.add(new CommandButton("Spawn", "/spawn"));
        custom.commands.add(new CommandButton("Home", "/home"));
        custom.commands.add(new CommandButton("Accept Teleport", "/tpaccept"));
        custom.commands.add(new CommandButton("Back", "/back"));
        cfg.categories.add(custom);

        return cfg;
    }
}
