/*
 * Produces value suggestions and default fill-ins for placeholder fields in command templates.
 * buildPartialCommand rebuilds the command text up to the focused field, filling earlier empty
 * fields with defaults. That text goes either to getBrigadierSuggestions, which asks the
 * connection's command dispatcher for completions, or to getFallbackSuggestions, which picks the
 * first rule in PROVIDERS that matches the normalized field name and command root, then filters
 * and ranks the rule's values against the typed text. Registry-backed rules read the static
 * registryValues map, which starts as the fallback lists and is replaced whenever refreshCache
 * sees a new world, connection or registry access.
 */
package com.caldedex.commandpouch;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.suggestion.Suggestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ClientSuggestionProvider;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.scores.Scoreboard;

/**
 * Static-only holder; the private constructor blocks instances and all shared state is in static
 * fields.
 */
public final class CommandPouchTemplateValueSuggestions {
    private static final String ENTITY = "entity";
    private static final String BIOME = "biome";
    private static final String DIMENSION = "dimension";
    private static final String ITEM = "item";
    private static final String BLOCK = "block";
    private static final String EFFECT = "effect";
    private static final String PARTICLE = "particle";
    private static final String SOUND = "sound";
    private static final String STRUCTURE = "structure";
    private static final String ENCHANTMENT = "enchantment";
    private static final String RECIPE = "recipe";

    /**
     * Built-in id lists used before any refresh, and kept for a category whenever its live
     * registry lookup fails or comes back empty; dimension lists both bare and namespaced names.
     */
    private static final Map<String, List<String>> FALLBACKS = Map.ofEntries(
            Map.entry(ENTITY, List.of("minecraft:zombie", "minecraft:skeleton", "minecraft:creeper", "minecraft:pig", "minecraft:cow")),
            Map.entry(BIOME, List.of("minecraft:plains", "minecraft:forest", "minecraft:desert")),
            Map.entry(DIMENSION, List.of("overworld", "the_nether", "the_end", "minecraft:overworld", "minecraft:the_nether", "minecraft:the_end")),
            Map.entry(ITEM, List.of("minecraft:diamond", "minecraft:stone", "minecraft:apple")),
            Map.entry(BLOCK, List.of("minecraft:stone", "minecraft:dirt", "minecraft:oak_planks")),
            Map.entry(EFFECT, List.of("minecraft:speed", "minecraft:strength", "minecraft:regeneration")),
            Map.entry(PARTICLE, List.of("minecraft:happy_villager", "minecraft:flame", "minecraft:smoke")),
            Map.entry(SOUND, List.of("minecraft:entity.player.levelup", "minecraft:block.note_block.pling")),
            Map.entry(STRUCTURE, List.of("minecraft:village_plains", "minecraft:stronghold")),
            Map.entry(ENCHANTMENT, List.of("minecraft:sharpness", "minecraft:efficiency", "minecraft:unbreaking")),
            Map.entry(RECIPE, List.of("minecraft:crafting_table", "minecraft:chest"))
    );

    /**
     * Order decides results, because getFallbackSuggestions stops at the first match. The generic
     * names id, identifier, resource and resource_location are resolved by command root before any
     * substring rule, and the integer rule comes last. For example, "item_count" contains "item",
     * so it gets item ids rather than the numeric list, and "block_position" skips the block rule
     * and reaches the coordinate rule.
     */
    private static final List<ProviderRule> PROVIDERS = List.of(
            registryRule(context ->
                    isAmbiguousResourceName(context.fieldName()) && commandRoot(context.partialCommand()).equals("playsound"), SOUND),
            registryRule(context ->
                    isAmbiguousResourceName(context.fieldName()) && commandRoot(context.partialCommand()).equals("give"), ITEM),
            registryRule(context ->
                    isAmbiguousResourceName(context.fieldName()) && commandRoot(context.partialCommand()).equals("summon"), ENTITY),
            registryRule(context ->
                    isAmbiguousResourceName(context.fieldName()) && commandRoot(context.partialCommand()).equals("effect"), EFFECT),
            registryRule(context ->
                    isAmbiguousResourceName(context.fieldName()) && commandRoot(context.partialCommand()).equals("particle"), PARTICLE),
            registryRule(context ->
                    isAmbiguousResourceName(context.fieldName())
                            && (commandRoot(context.partialCommand()).equals("setblock") || commandRoot(context.partialCommand()).equals("fill")), BLOCK),
            registryRule(nameContains("biome"), BIOME),
            registryRule(nameContainsAny("dimension", "world"), DIMENSION),
            registryRule(nameContainsAny("item", "stack"), ITEM),
            registryRule(context -> nameContains("block").test(context) && !nameContainsAny("position", "coordinate", "location").test(context), BLOCK),
            registryRule(nameContains("particle"), PARTICLE),
            registryRule(nameContainsAny("status_effect", "effect"), EFFECT),
            registryRule(nameContains("sound"), SOUND),
            registryRule(nameContains("structure"), STRUCTURE),
            registryRule(nameContains("enchant"), ENCHANTMENT),
            registryRule(nameContains("recipe"), RECIPE),
            registryRule(nameContainsAny("entity_type", "entity", "mob"), ENTITY),
            new ProviderRule(
                    context -> nameContainsAny("gamemode", "game_mode").test(context) || (context.fieldName().equals("mode") && commandRoot(context.partialCommand()).equals("gamemode")),
                    context -> List.of("survival", "creative", "adventure", "spectator")
            ),
            new ProviderRule(context -> context.fieldName().equals("source") && commandRoot(context.partialCommand()).equals("playsound"),
                    CommandPouchTemplateValueSuggestions::soundCategories),
            new ProviderRule(nameContains("weather"), context -> List.of("clear", "rain", "thunder")),
            new ProviderRule(nameContains("difficulty"), context -> List.of("peaceful", "easy", "normal", "hard")),
            new ProviderRule(nameContainsAny("objective", "scoreboard_objective"), CommandPouchTemplateValueSuggestions::scoreboardObjectives),
            new ProviderRule(nameContains("team"), CommandPouchTemplateValueSuggestions::scoreboardTeams),
            new ProviderRule(context -> nameContainsAny("player", "username", "user").test(context)
                    || isPlayerOnlyTarget(context), CommandPouchTemplateValueSuggestions::playersAndPlayerSelectors),
            new ProviderRule(nameContainsAny("target", "selector"), CommandPouchTemplateValueSuggestions::playersAndEntitySelectors),
            new ProviderRule(CommandPouchTemplateValueSuggestions::isCoordinateField, CommandPouchTemplateValueSuggestions::coordinates),
            new ProviderRule(nameContainsAny("boolean", "bool", "enabled"), context -> List.of("true", "false")),
            new ProviderRule(CommandPouchTemplateValueSuggestions::isIntegerField, context -> List.of("1", "0", "10", "64"))
    );

    /**
     * These three references are compared by identity in refreshCache to tell whether the registry
     * lists must be rebuilt.
     */
    private static ClientLevel cachedWorld;
    private static ClientPacketListener cachedNetworkHandler;
    private static RegistryAccess cachedRegistryManager;
    /**
     * Replaced as a whole map, never edited in place, so a reader sees either the old or the new
     * set of lists.
     */
    private static Map<String, List<String>> registryValues = FALLBACKS;

    private CommandPouchTemplateValueSuggestions() {
    }

    /**
     * Rebuilds the registry lists only when the level, the connection or its registry access is a
     * different object from the last call, so repeated calls with the same session cost one
     * comparison.
     */
    public static void refreshCache(Minecraft client) {
        ClientLevel world = client.level;
        ClientPacketListener handler = client.getConnection();
        // With no connection there is no registry access, so only the fallback lists are stored.
        RegistryAccess.Frozen frozen = handler == null ? null : handler.registryAccess();
        if (world == cachedWorld && handler == cachedNetworkHandler && frozen == cachedRegistryManager) {
            return;
        }

        cachedWorld = world;
        cachedNetworkHandler = handler;
        cachedRegistryManager = frozen;

        // Starts from the fallbacks so that any category the live lookups cannot fill keeps its
        // built-in list.
        Map<String, List<String>> values = new LinkedHashMap<>(FALLBACKS);
        if (handler != null && frozen != null) {
            putDynamicRegistry(values, ENTITY, frozen, Registries.ENTITY_TYPE);
            putDynamicRegistry(values, ITEM, frozen, Registries.ITEM);
            putDynamicRegistry(values, BLOCK, frozen, Registries.BLOCK);
            putDynamicRegistry(values, EFFECT, frozen, Registries.MOB_EFFECT);
            putDynamicRegistry(values, PARTICLE, frozen, Registries.PARTICLE_TYPE);
            putDynamicRegistry(values, SOUND, frozen, Registries.SOUND_EVENT);
            putDynamicRegistry(values, BIOME, frozen, Registries.BIOME);
            putDynamicRegistry(values, STRUCTURE, frozen, Registries.STRUCTURE);
            putDynamicRegistry(values, ENCHANTMENT, frozen, Registries.ENCHANTMENT);
            putDynamicRegistry(values, RECIPE, frozen, Registries.RECIPE);
            // Dimensions come from the connection's level keys rather than a registry, written as
            // namespaced ids and sorted case-insensitively; an empty set leaves the fallback
            // dimension list in place.
            List<String> dimensions = handler.levels().stream()
                    .map(ResourceKey::identifier)
                    .map(Identifier::toString)
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .toList();
            if (!dimensions.isEmpty()) {
                values.put(DIMENSION, dimensions);
            }
        }

        // Stores an immutable copy so that lists handed out by registry rules cannot be altered by
        // callers.
        registryValues = immutableValueMap(values);
    }

    /**
     * Returns empty when there is no connection, the command is null, or parsing or the request
     * throws a RuntimeException on this thread; otherwise it returns a future of server-side
     * completions for the cursor at the end of the text.
     */
    public static Optional<CompletableFuture<List<String>>> getBrigadierSuggestions(Minecraft client, String partialCommand) {
        ClientPacketListener handler = client.getConnection();
        if (handler == null || partialCommand == null) {
            return Optional.empty();
        }
        try {
            CommandDispatcher<ClientSuggestionProvider> dispatcher = handler.getCommands();
            ClientSuggestionProvider source = handler.getSuggestionsProvider();
            ParseResults<ClientSuggestionProvider> parse = dispatcher.parse(partialCommand, source);
            // Runs once the completions arrive. It drops blank texts, keeps the first occurrence
            // of duplicates in dispatcher order, and caps the result.
            CompletableFuture<List<String>> values = dispatcher.getCompletionSuggestions(parse, partialCommand.length()).thenApply(suggestions -> {
                LinkedHashSet<String> unique = new LinkedHashSet<>();
                for (Suggestion suggestion : suggestions.getList()) {
                    String text = suggestion.getText();
                    if (text != null && !text.isBlank()) {
                        unique.add(text);
                    }
                    // Checked after each addition, so the list holds at most 200 distinct entries.
                    if (unique.size() >= 200) {
                        break;
                    }
                }
                return List.copyOf(unique);
            });
            return Optional.of(values);
        } catch (RuntimeException exception) {
            return Optional.empty();
        }
    }

    public static String buildPartialCommand(String template, List<TemplateArgument> fields, int focusedIndex) {
        String source = template == null ? "" : template.trim();
        if (source.startsWith("/")) {
            source = source.substring(1);
        }
        // An out-of-range focus or no fields returns the template text with no substitutions.
        if (fields.isEmpty() || focusedIndex < 0 || focusedIndex >= fields.size()) {
            return source;
        }
        StringBuilder partial = new StringBuilder();
        int cursor = 0;
        for (int index = 0; index <= focusedIndex; index++) {
            TemplateArgument field = fields.get(index);
            // Searching from the cursor matches tokens in field order and allows the same token
            // text to appear more than once.
            int tokenIndex = source.indexOf(field.token(), cursor);
            // If any token up to the focused one is not found, the whole unsubstituted template is
            // returned instead of a partly built command.
            if (tokenIndex < 0) {
                return source;
            }
            partial.append(source, cursor, tokenIndex);
            // The focused field gets only its own trimmed text, even when empty, because this
            // prefix is what completion is requested for.
            if (index == focusedIndex) {
                partial.append(trim(field.value()));
                return partial.toString();
            }
            String value = trim(field.value());
            if (value.isEmpty()) {
                // An empty earlier field first takes the default written after '=' in its token.
                // If there is none, it takes a guess from its name and the command built so far,
                // whose first word gives the command root.
                value = placeholderDefault(field.token());
                if (value.isEmpty()) {
                    value = constructionDefault(field.name(), partial.toString());
                }
            }
            partial.append(value);
            cursor = tokenIndex + field.token().length();
        }
        return partial.toString();
    }

    /**
     * Gives the token's explicit default if present, otherwise the name-based guess; the catch-all
     * "value" guess is turned into an empty hint.
     */
    public static String getPlaceholderHint(String token, String fieldName, String command) {
        String explicit = placeholderDefault(token);
        if (!explicit.isEmpty()) {
            return explicit;
        }
        String inferred = constructionDefault(fieldName, command);
        return inferred.equals("value") ? "" : inferred;
    }

    /**
     * Collects candidates from the first matching rule only, then keeps those whose lowercase form
     * starts with the typed text, followed by those that merely contain it. Example with gamemode
     * values and typed "e": no value starts with "e", and those containing it, sorted by length
     * then case-insensitively, are creative, adventure, spectator.
     */
    public static List<String> getFallbackSuggestions(String fieldName, String typedValue, Minecraft client, String partialCommand) {
        String normalizedName = normalizeFieldName(fieldName);
        String typed = typedValue == null ? "" : typedValue.trim();
        SuggestionContext context = new SuggestionContext(normalizedName, typed, partialCommand == null ? "" : partialCommand, client);
        LinkedHashSet<String> candidates = new LinkedHashSet<>();
        for (ProviderRule rule : PROVIDERS) {
            if (rule.matches().test(context)) {
                candidates.addAll(rule.provider().suggest(context));
                // Stopping here means a later rule that would also match never contributes; the
                // set removes duplicates a provider may return.
                break;
            }
        }

        String lowerTyped = typed.toLowerCase(Locale.ROOT);
        List<String> prefixMatches = new ArrayList<>();
        List<String> otherMatches = new ArrayList<>();
        for (String candidate : candidates) {
            if (candidate == null || candidate.isBlank()) {
                continue;
            }
            String lowerCandidate = candidate.toLowerCase(Locale.ROOT);
            // Empty typed text keeps every non-blank candidate, all ranked as prefix matches.
            if (typed.isEmpty() || lowerCandidate.startsWith(lowerTyped)) {
                prefixMatches.add(candidate);
            } else if (lowerCandidate.contains(lowerTyped)) {
                otherMatches.add(candidate);
            }
        }
        // Shorter values come first, and ties are broken alphabetically ignoring case.
        Comparator<String> ordering = Comparator.comparingInt(String::length).thenComparing(String.CASE_INSENSITIVE_ORDER);
        prefixMatches.sort(ordering);
        otherMatches.sort(ordering);
        prefixMatches.addAll(otherMatches);
        return prefixMatches;
    }

    /**
     * Returns a concrete example value for a field name, tested top to bottom with the first hit
     * winning. This chain is separate from PROVIDERS and checks in its own order: "sound" comes
     * before "player", and generic resource names are mapped by command root, with any root not
     * listed giving minecraft:stone.
     */
    private static String constructionDefault(String fieldName, String commandPrefix) {
        String name = normalizeFieldName(fieldName);
        String root = commandRoot(commandPrefix);

        if (isAmbiguousResourceName(name)) {
            return switch (root) {
                case "playsound" -> "minecraft:entity.player.levelup";
                case "give" -> "minecraft:diamond";
                case "summon" -> "minecraft:pig";
                case "effect" -> "minecraft:speed";
                case "particle" -> "minecraft:flame";
                case "setblock", "fill" -> "minecraft:stone";
                default -> "minecraft:stone";
            };
        }
        if (name.contains("sound")) {
            return "minecraft:entity.player.levelup";
        }
        if (name.equals("source") && root.equals("playsound")) {
            return "master";
        }
        if (name.contains("player") || name.contains("target") || name.contains("selector")) {
            return "@s";
        }
        if (name.contains("entity") || name.contains("mob")) {
            return root.equals("summon") ? "minecraft:zombie" : "minecraft:pig";
        }
        if (name.contains("item") || name.contains("stack")) {
            return "minecraft:diamond";
        }
        if (name.contains("block") && !name.contains("position") && !name.contains("coordinate") && !name.contains("location")) {
            return "minecraft:stone";
        }
        if (name.contains("effect")) {
            return "minecraft:speed";
        }
        if (name.contains("particle")) {
            return "minecraft:flame";
        }
        if (name.contains("biome")) {
            return "minecraft:plains";
        }
        if (name.contains("dimension") || name.equals("world")) {
            return "minecraft:overworld";
        }
        if (name.contains("structure")) {
            return "minecraft:village_plains";
        }
        if (name.contains("enchant")) {
            return "minecraft:sharpness";
        }
        if (name.contains("recipe")) {
            return "minecraft:chest";
        }
        // && binds tighter than ||, so any name containing "gamemode" gives survival, while the
        // exact name "mode" does so only when the root is neither fill nor clone.
        if (name.contains("gamemode") || name.equals("mode") && !root.equals("fill") && !root.equals("clone")) {
            return "survival";
        }
        if (name.contains("difficulty")) {
            return "normal";
        }
        if (name.contains("weather")) {
            return "clear";
        }
        // A single-axis name such as "x" or "spawn_y" gets one relative "~"; any other coordinate
        // name gets all three.
        if (isCoordinateName(name)) {
            return name.equals("x") || name.equals("y") || name.equals("z")
                    || name.endsWith("_x") || name.endsWith("_y") || name.endsWith("_z")
                    ? "~"
                    : "~ ~ ~";
        }
        if (name.contains("boolean") || name.contains("bool") || name.contains("enabled")) {
            return "true";
        }
        if (isIntegerName(name)) {
            return "1";
        }
        if (name.equals("message") || name.equals("command")) {
            return "say hello";
        }
        // Catch-all marker; getPlaceholderHint treats this exact string as "no hint".
        return "value";
    }

    private static String commandRoot(String partialCommand) {
        String command = partialCommand == null ? "" : partialCommand.stripLeading();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        int end = command.indexOf(' ');
        return (end < 0 ? command : command.substring(0, end)).toLowerCase(Locale.ROOT);
    }

    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Reads an inline default from a token such as "{count=64}": start is 1, end is 9, '=' is at
     * 6, so the result is "64". Tokens under three characters, tokens with no '=', and tokens with
     * nothing between '=' and the closing end, as in "{count=}", give "".
     */
    private static String placeholderDefault(String token) {
        if (token == null || token.length() < 3) {
            return "";
        }
        int start = token.charAt(0) == '{' ? 1 : 0;
        int end = token.charAt(token.length() - 1) == '}' ? token.length() - 1 : token.length();
        int equals = token.indexOf('=', start);
        if (equals < 0 || equals >= end - 1) {
            return "";
        }
        return token.substring(equals + 1, end).trim();
    }

    /**
     * These names carry no category of their own, so their suggestions and defaults depend on the
     * command root.
     */
    private static boolean isAmbiguousResourceName(String name) {
        return name.equals("id") || name.equals("identifier") || name.equals("resource") || name.equals("resource_location");
    }

    /**
     * A failed lookup or an empty registry leaves the destination's existing list, normally the
     * fallback, untouched.
     */
    private static void putDynamicRegistry(Map<String, List<String>> destination, String key, RegistryAccess manager, ResourceKey<? extends Registry<?>> registryKey) {
        try {
            List<String> ids = registryIds(manager.lookupOrThrow(registryKey));
            if (!ids.isEmpty()) {
                destination.put(key, ids);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Lists every key of the registry as a namespaced id string, sorted case-insensitively for
     * stable display.
     */
    private static List<String> registryIds(Registry<?> registry) {
        return registry.keySet().stream()
                .map(Identifier::toString)
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
    }

    /**
     * Copies each list and the map itself into immutable forms; Map.copyOf keeps no insertion
     * order, which does not matter since entries are only read by key.
     */
    private static Map<String, List<String>> immutableValueMap(Map<String, List<String>> source) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : source.entrySet()) {
            result.put(entry.getKey(), List.copyOf(entry.getValue()));
        }
        return Map.copyOf(result);
    }

    /**
     * The provider reads registryValues each time it runs, so a later refreshCache takes effect
     * without rebuilding PROVIDERS; a missing key falls back to the built-in list, then to empty.
     */
    private static ProviderRule registryRule(Predicate<SuggestionContext> matcher, String registryName) {
        return new ProviderRule(matcher, context -> registryValues.getOrDefault(registryName, FALLBACKS.getOrDefault(registryName, List.of())));
    }

    /**
     * Plain substring test on the already normalized name, so "biome_id" and "target_biome" both
     * match "biome".
     */
    private static Predicate<SuggestionContext> nameContains(String value) {
        return context -> context.fieldName().contains(value);
    }

    /**
     * True as soon as any given substring occurs; "world" therefore also matches names such as
     * "world_name".
     */
    private static Predicate<SuggestionContext> nameContainsAny(String... values) {
        return context -> {
            for (String value : values) {
                if (context.fieldName().contains(value)) {
                    return true;
                }
            }
            return false;
        };
    }

    /**
     * Uses the sound source enum's own names, the categories playsound accepts.
     */
    private static Collection<String> soundCategories(SuggestionContext context) {
        return Arrays.stream(SoundSource.values())
                .map(SoundSource::getName)
                .toList();
    }

    /**
     * Player-only selectors come first, then online names; the set keeps that order and drops a
     * name already listed.
     */
    private static Collection<String> playersAndPlayerSelectors(SuggestionContext context) {
        LinkedHashSet<String> values = new LinkedHashSet<>(List.of("@s", "@p", "@a", "@r"));
        values.addAll(onlinePlayerNames(context.client()));
        return values;
    }

    private static Collection<String> playersAndEntitySelectors(SuggestionContext context) {
        LinkedHashSet<String> values = new LinkedHashSet<>(List.of("@s", "@p", "@a", "@e", "@r", "@n"));
        values.addAll(onlinePlayerNames(context.client()));
        return values;
    }

    /**
     * Names come from the connection's player list, blank names are dropped, and the rest are
     * sorted case-insensitively; no client or no connection gives an empty list.
     */
    private static Collection<String> onlinePlayerNames(Minecraft client) {
        if (client == null) {
            return List.of();
        }
        ClientPacketListener handler = client.getConnection();
        if (handler != null) {
            return handler.getOnlinePlayers().stream()
                    .map(PlayerInfo::getProfile)
                    .map(GameProfile::name)
                    .filter(name -> name != null && !name.isBlank())
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .toList();
        }
        return List.of();
    }

    private static Collection<String> scoreboardObjectives(SuggestionContext context) {
        Scoreboard scoreboard = getScoreboard(context.client());
        return scoreboard == null ? List.of() : scoreboard.getObjectiveNames();
    }

    private static Collection<String> scoreboardTeams(SuggestionContext context) {
        Scoreboard scoreboard = getScoreboard(context.client());
        return scoreboard == null ? List.of() : scoreboard.getTeamNames();
    }

    /**
     * Null when there is no client, no connection or no loaded level, which the two scoreboard
     * providers turn into empty lists.
     */
    private static Scoreboard getScoreboard(Minecraft client) {
        if (client == null) {
            return null;
        }
        ClientPacketListener handler = client.getConnection();
        return handler == null || client.level == null ? null : client.level.getScoreboard();
    }

    /**
     * Reads the block under the crosshair through context.client(). For one axis it offers "~",
     * "^" and that axis's block coordinate; otherwise it offers full triples. Example: looking at
     * block (10, 64, -3) with field "pos" gives "~", "~ ~ ~", "^ ^ ^", "10 64 -3".
     */
    private static Collection<String> coordinates(SuggestionContext context) {
        LinkedHashSet<String> values = new LinkedHashSet<>();
        String name = context.fieldName();
        Object cursor = context.client().hitResult;
        BlockPos targetPos = cursor instanceof BlockHitResult blockHit ? blockHit.getBlockPos() : null;

        if (name.equals("x") || name.endsWith("_x")) {
            values.add("~");
            values.add("^");
            if (targetPos != null) {
                values.add(Integer.toString(targetPos.getX()));
            }
        } else if (name.equals("y") || name.endsWith("_y")) {
            values.add("~");
            values.add("^");
            if (targetPos != null) {
                values.add(Integer.toString(targetPos.getY()));
            }
        } else if (name.equals("z") || name.endsWith("_z")) {
            values.add("~");
            values.add("^");
            if (targetPos != null) {
                values.add(Integer.toString(targetPos.getZ()));
            }
        } else {
            values.add("~");
            values.add("~ ~ ~");
            values.add("^ ^ ^");
            if (targetPos != null) {
                values.add(targetPos.getX() + " " + targetPos.getY() + " " + targetPos.getZ());
            }
        }
        return values;
    }

    private static boolean isCoordinateField(SuggestionContext context) {
        return isCoordinateName(context.fieldName());
    }

    private static boolean isPlayerOnlyTarget(SuggestionContext context) {
        if (!nameContainsAny("target", "selector").test(context)) {
            return false;
        }
        String root = commandRoot(context.partialCommand());
        return switch (root) {
            case "advancement", "clear", "experience", "gamemode", "give", "playsound", "recipe", "spawnpoint", "xp" -> true;
            default -> false;
        };
    }

    /**
     * Exact matches cover "x", "y", "z", "pos" and "location"; "position" and "coordinate" match
     * as substrings, so "spawn_location" is not a coordinate but "block_position" is.
     */
    private static boolean isCoordinateName(String name) {
        if (name.contains("resource_location")) {
            return false;
        }
        return name.equals("x")
                || name.equals("y")
                || name.equals("z")
                || name.endsWith("_x")
                || name.endsWith("_y")
                || name.endsWith("_z")
                || name.contains("position")
                || name.contains("coordinate")
                || name.equals("pos")
                || name.equals("location");
    }

    private static boolean isIntegerField(SuggestionContext context) {
        return isIntegerName(context.fieldName());
    }

    /**
     * Substring tests, so names like "max_count" or "experience_level" count as integers unless an
     * earlier rule claims them.
     */
    private static boolean isIntegerName(String name) {
        return name.contains("integer")
                || name.contains("amount")
                || name.contains("count")
                || name.contains("duration")
                || name.contains("amplifier")
                || name.contains("level")
                || name.contains("limit")
                || name.contains("radius");
    }

    /**
     * Lowercases the name, replaces each run of non-alphanumeric characters with one underscore,
     * and trims underscores at both ends: " Max-Count!! " becomes "max_count". Null becomes
     * "value".
     */
    private static String normalizeFieldName(String value) {
        if (value == null) {
            return "value";
        }
        return value
                .trim()
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", "_")
                .replaceAll("^_+|_+$", "");
    }

    /**
     * token is the literal placeholder text searched for in the template, name the field name used
     * for guesses, and value the user's current input.
     */
    public record TemplateArgument(String token, String name, String value) {
    }

    @FunctionalInterface
    public interface SuggestionProvider {
        Collection<String> suggest(SuggestionContext context);
    }

    /**
     * Passed to every rule; fieldName is the normalized name and typed is the trimmed input when
     * built by getFallbackSuggestions.
     */
    public record SuggestionContext(String fieldName, String typed, String partialCommand, Minecraft client) {
    }

    /**
     * Pairs a match test with the provider that supplies candidates once that test is the first to
     * pass.
     */
    private record ProviderRule(Predicate<SuggestionContext> matches, SuggestionProvider provider) {
    }
}
