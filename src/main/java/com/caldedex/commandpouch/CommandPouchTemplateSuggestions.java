/*
 * Builds fill-in command templates such as "/execute at {target=@s} run {command}" by walking the
 * client's Brigadier command tree, then ranks them with handwritten templates against a typed
 * query. refreshCache rebuilds the static template list when the world, connection or dispatcher
 * changes, and getSuggestions only reads that list, so suggestions stay empty until refreshCache
 * has run with a loaded world. Generation walks each literal root depth-first under a per-root
 * budget; the execute root instead gets a fixed set of modifier templates. The per-root lists are
 * then merged under a global cap. getCacheVersion lets callers notice that the list was replaced.
 */
package com.caldedex.commandpouch;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ClientSuggestionProvider;
import net.minecraft.commands.arguments.AngleArgument;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.GameModeArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.MessageArgument;
import net.minecraft.commands.arguments.ParticleArgument;
import net.minecraft.commands.arguments.TimeArgument;
import net.minecraft.commands.arguments.blocks.BlockPredicateArgument;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.ColumnPosArgument;
import net.minecraft.commands.arguments.coordinates.RotationArgument;
import net.minecraft.commands.arguments.coordinates.Vec2Argument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.commands.arguments.item.ItemArgument;

public final class CommandPouchTemplateSuggestions {
    /**
     * Depth counts one level per child step or redirect hop below a root, so a root plus eight
     * further tokens or hops is the deepest path recorded.
     */
    private static final int MAX_RECURSION_DEPTH = 8;
    /**
     * Counts every node entered under one root, including nodes reached again through other
     * branches or redirects.
     */
    private static final int MAX_VISITED_NODES_PER_ROOT = 512;
    private static final int MAX_TEMPLATES_PER_ROOT = 12;
    private static final int MAX_TOTAL_GENERATED_TEMPLATES = 160;
    /**
     * Checked against the root's running count, so the execute root can add at most five of its
     * twelve allowed templates.
     */
    private static final int MAX_EXECUTE_TEMPLATES = 5;

    /**
     * These three references are compared by identity in refreshCache to decide whether the
     * generated templates are stale.
     */
    private static ClientPacketListener cachedNetworkHandler;
    private static CommandDispatcher<ClientSuggestionProvider> cachedDispatcher;
    private static ClientLevel cachedWorld;
    private static List<String> generatedTemplates = List.of();
    /**
     * Incremented on every rebuild, including rebuilds that produce an empty list.
     */
    private static int cacheVersion;

    private CommandPouchTemplateSuggestions() {
    }

    /**
     * Returns early when world, connection and dispatcher are the same objects as last time, so
     * calling this every frame costs only three reference comparisons.
     */
    public static void refreshCache(Minecraft client) {
        ClientLevel world = client.level;
        // The connection is only consulted when a world is loaded; with no world all three values
        // become null and the list is cleared.
        ClientPacketListener networkHandler = world == null ? null : client.getConnection();
        CommandDispatcher<ClientSuggestionProvider> dispatcher = networkHandler == null ? null : networkHandler.getCommands();

        if (world == cachedWorld && networkHandler == cachedNetworkHandler && dispatcher == cachedDispatcher) {
            return;
        }

        cachedWorld = world;
        cachedNetworkHandler = networkHandler;
        cachedDispatcher = dispatcher;
        if (dispatcher == null) {
            generatedTemplates = List.of();
        } else {
            // A RuntimeException while walking the tree leaves the list empty and is logged
            // instead of reaching the caller; the version still increments.
            try {
                generatedTemplates = generateTemplates(dispatcher);
            } catch (RuntimeException exception) {
                generatedTemplates = List.of();
                CommandPouchClient.LOGGER.warn("Could not generate command templates from the client command tree", exception);
            }
        }
        cacheVersion++;
    }

    public static int getCacheVersion() {
        return cacheVersion;
    }

    /**
     * Worked example: rawQuery " Give " trims to "Give", normalizes to "/give", and "/give" is
     * also the command prefix. A template starting with "/give" is a prefix match, and one whose
     * first token merely starts with "/give" is a command match.
     */
    public static List<String> getSuggestions(String rawQuery, List<String> handwrittenTemplates) {
        String query = rawQuery == null ? "" : rawQuery.trim();
        String normalized = query.toLowerCase(Locale.ROOT);
        if (!normalized.startsWith("/")) {
            normalized = "/" + normalized;
        }

        String commandPrefix = rootToken(normalized);
        // An empty or whitespace query has already become "/" here, so it lists every candidate.
        boolean showAll = normalized.equals("/") || normalized.isBlank();
        Map<String, Boolean> candidates = new LinkedHashMap<>();

        // Handwritten templates go in first, so a template present in both lists keeps the
        // handwritten flag; putIfAbsent also drops duplicates while keeping first-seen order.
        for (String template : handwrittenTemplates) {
            candidates.putIfAbsent(template, true);
        }
        for (String template : generatedTemplates) {
            candidates.putIfAbsent(template, false);
        }

        List<RankedTemplate> matches = new ArrayList<>();

        for (Map.Entry<String, Boolean> candidate : candidates.entrySet()) {
            String template = candidate.getKey();
            String lowerTemplate = template.toLowerCase(Locale.ROOT);
            boolean prefixMatch = lowerTemplate.startsWith(normalized);
            // Lets "/give d" still list every "/give ..." template even though none begins with
            // the full query.
            boolean commandMatch = rootToken(lowerTemplate).startsWith(commandPrefix);
            // The trimmed query is compared case-sensitively, so only a template typed exactly as
            // stored is left out.
            if ((showAll || prefixMatch || commandMatch) && !template.equals(query)) {
                matches.add(new RankedTemplate(template, candidate.getValue(), prefixMatch));
            }
        }

        // Prefix matches come before command-only matches, then handwritten before generated, then
        // shorter before longer, then case-insensitive alphabetical order as the final tie-break.
        matches.sort(Comparator
                .comparingInt((RankedTemplate entry) -> entry.prefixMatch() ? 0 : 1)
                .thenComparingInt(entry -> entry.handwritten() ? 0 : 1)
                .thenComparingInt(entry -> entry.template().length())
                .thenComparing(RankedTemplate::template, String.CASE_INSENSITIVE_ORDER));

        List<String> result = new ArrayList<>(matches.size());
        for (RankedTemplate match : matches) {
            result.add(match.template());
        }
        return result;
    }

    private static List<String> generateTemplates(CommandDispatcher<ClientSuggestionProvider> dispatcher) {
        List<List<String>> templatesByRoot = new ArrayList<>();
        List<CommandNode<ClientSuggestionProvider>> roots = sortedChildren(dispatcher.getRoot());

        for (CommandNode<ClientSuggestionProvider> root : roots) {
            // Only literal children of the dispatcher root start templates, because argument roots
            // have no fixed command word.
            if (!(root instanceof LiteralCommandNode<?>)) {
                continue;
            }

            LinkedHashSet<String> rootTemplates = new LinkedHashSet<>();
            // Each root gets a fresh budget of twelve templates and its own visited-node counter.
            RootBudget budget = new RootBudget(MAX_TEMPLATES_PER_ROOT);

            // Execute is handled by generateExecuteTemplates rather than the generic walk.
            if ("execute".equals(root.getName())) {
                generateExecuteTemplates(root, dispatcher.getRoot(), rootTemplates, budget);
            } else {
                // Identity-based set of the nodes on the current recursion path, used to stop
                // redirect cycles.
                Set<CommandNode<ClientSuggestionProvider>> activePath = Collections.newSetFromMap(new IdentityHashMap<>());
                traverse(root, "/" + root.getName(), root.getName(), 0, rootTemplates, budget, activePath);
            }

            if (!rootTemplates.isEmpty()) {
                templatesByRoot.add(List.copyOf(rootTemplates));
            }
        }

        // Take templates round-robin across commands so every root gets represented before the total cap.
        LinkedHashSet<String> templates = new LinkedHashSet<>();
        // Example: roots A with three templates and B with one yield A0, B0, A1, A2; the loop
        // stops as soon as 160 distinct templates are collected.
        for (int index = 0; index < MAX_TEMPLATES_PER_ROOT; index++) {
            for (List<String> rootTemplates : templatesByRoot) {
                if (index < rootTemplates.size()) {
                    templates.add(rootTemplates.get(index));
                    if (templates.size() >= MAX_TOTAL_GENERATED_TEMPLATES) {
                        return List.copyOf(templates);
                    }
                }
            }
        }
        return List.copyOf(templates);
    }

    /**
     * Appends the path to templates whenever the node is executable, then descends into sorted
     * children and finally into the node's redirect target, all within the root's budget.
     */
    private static void traverse(
            CommandNode<ClientSuggestionProvider> node,
            String path,
            String rootName,
            int depth,
            LinkedHashSet<String> templates,
            RootBudget budget,
            Set<CommandNode<ClientSuggestionProvider>> activePath
    ) {
        // A false result from activePath.add means this node is already on the current path, so
        // entering it again would loop through a redirect.
        if (depth > MAX_RECURSION_DEPTH || budget.visitedNodes >= MAX_VISITED_NODES_PER_ROOT
                || limitReached(templates, budget) || !activePath.add(node)) {
            return;
        }

        try {
            // The counter is incremented before the node's children are visited.
            budget.visitedNodes++;
            if (node.getCommand() != null) {
                addTemplate(path, templates, budget);
            }
            // At maximum depth the node can still contribute its own template but its children are
            // not explored.
            if (depth == MAX_RECURSION_DEPTH || limitReached(templates, budget)) {
                return;
            }

            for (CommandNode<ClientSuggestionProvider> child : sortedChildren(node)) {
                // tokenFor returns null for nodes that are neither literal nor argument, and those
                // branches are skipped.
                String token = tokenFor(child, rootName, path);
                if (token != null) {
                    traverse(child, path + " " + token, rootName, depth + 1, templates, budget, activePath);
                }
                // Stops the sibling loop as soon as the visit budget or template limit is
                // exhausted, rather than checking only on entry to each child.
                if (budget.visitedNodes >= MAX_VISITED_NODES_PER_ROOT || limitReached(templates, budget)) {
                    break;
                }
            }

            CommandNode<ClientSuggestionProvider> redirect = node.getRedirect();
            if (redirect != null && budget.visitedNodes < MAX_VISITED_NODES_PER_ROOT && !limitReached(templates, budget)) {
                // The redirect target continues from the same path, so its children are appended
                // after the tokens typed so far; depth still grows by one per hop.
                traverse(redirect, path, rootName, depth + 1, templates, budget, activePath);
            }
        } finally {
            // Removing the node on the way out makes activePath track only the current chain, so
            // the same node can be visited again from a different branch.
            activePath.remove(node);
        }
    }

    private static void generateExecuteTemplates(
            CommandNode<ClientSuggestionProvider> execute,
            CommandNode<ClientSuggestionProvider> dispatcherRoot,
            LinkedHashSet<String> templates,
            RootBudget budget
    ) {
        CommandNode<ClientSuggestionProvider> run = literalChild(execute, "run");
        // Without a run literal that redirects, no execute template could end in a command, so
        // none are produced.
        if (run == null || run.getRedirect() == null) {
            return;
        }

        // The command slot gets a "say hello" default only when the tree has a say literal with an
        // executable argument child.
        String command = supportsSayTemplate(dispatcherRoot) ? "{command=say hello}" : "{command}";
        addExecuteTemplate("/execute run " + command, templates, budget);
        addExecuteModifierTemplate(execute, "as", "/execute as ", " run " + command, templates, budget);
        addExecuteModifierTemplate(execute, "at", "/execute at ", " run " + command, templates, budget);
        addExecuteModifierTemplate(execute, "positioned", "/execute positioned ", " run " + command, templates, budget);

        CommandNode<ClientSuggestionProvider> ifNode = literalChild(execute, "if");
        CommandNode<ClientSuggestionProvider> entityNode = ifNode == null ? null : literalChild(ifNode, "entity");
        ArgumentCommandNode<ClientSuggestionProvider, ?> entityArgument = firstArgumentChild(entityNode);
        // The redirect check ensures that this argument leads back to execute, so "run" can
        // legally follow it.
        if (entityArgument != null && redirectsTo(entityArgument, execute)) {
            addExecuteTemplate("/execute if entity " + placeholderFor(entityArgument, "execute", "/execute if entity") + " run " + command,
                    templates, budget);
        }
    }

    /**
     * Adds "/execute <literal> {placeholder} run ..." when the modifier's first argument child
     * redirects back to execute. For example, a block-position argument named "pos" under
     * positioned yields "/execute positioned {position=~ ~ ~} run {command}".
     */
    private static void addExecuteModifierTemplate(
            CommandNode<ClientSuggestionProvider> execute,
            String literal,
            String prefix,
            String suffix,
            LinkedHashSet<String> templates,
            RootBudget budget
    ) {
        CommandNode<ClientSuggestionProvider> modifier = literalChild(execute, literal);
        ArgumentCommandNode<ClientSuggestionProvider, ?> argument = firstArgumentChild(modifier);
        if (argument != null && redirectsTo(argument, execute)) {
            // prefix.trim() stands in for the path, so path-based defaults see "/execute as" and
            // similar strings.
            addExecuteTemplate(prefix + placeholderFor(argument, "execute", prefix.trim()) + suffix, templates, budget);
        }
    }

    private static void addExecuteTemplate(String template, LinkedHashSet<String> templates, RootBudget budget) {
        // Checked before addTemplate, which applies the per-root limit as well.
        if (budget.count < MAX_EXECUTE_TEMPLATES) {
            addTemplate(template, templates, budget);
        }
    }

    private static boolean supportsSayTemplate(CommandNode<ClientSuggestionProvider> dispatcherRoot) {
        CommandNode<ClientSuggestionProvider> say = literalChild(dispatcherRoot, "say");
        if (say == null) {
            return false;
        }
        for (CommandNode<ClientSuggestionProvider> child : say.getChildren()) {
            if (child instanceof ArgumentCommandNode<?, ?> && child.getCommand() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the redirect chain starting at node and answers true if any node in it redirects
     * directly to target; the hop limit and the identity set each end the loop, so at most nine
     * nodes are checked.
     */
    private static boolean redirectsTo(CommandNode<ClientSuggestionProvider> node, CommandNode<ClientSuggestionProvider> target) {
        Set<CommandNode<ClientSuggestionProvider>> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        int hops = 0;
        for (CommandNode<ClientSuggestionProvider> current = node;
             hops <= MAX_RECURSION_DEPTH && current != null && visited.add(current);
             current = current.getRedirect(), hops++) {
            if (current.getRedirect() == target) {
                return true;
            }
        }
        return false;
    }

    /**
     * Literals contribute their own name and arguments contribute a placeholder.
     */
    private static String tokenFor(CommandNode<ClientSuggestionProvider> node, String rootName, String path) {
        if (node instanceof LiteralCommandNode<?>) {
            return node.getName();
        }
        if (node instanceof ArgumentCommandNode<ClientSuggestionProvider, ?> argument) {
            return placeholderFor(argument, rootName, path);
        }
        return null;
    }

    /**
     * Earlier checks win, so argument types are recognized first, then name-based defaults, then
     * generic defaults for numeric, boolean and string types. Example: an integer argument named
     * "duration" becomes "{duration=600}" under the weather root and "{duration=30}" elsewhere.
     */
    private static String placeholderFor(
            ArgumentCommandNode<ClientSuggestionProvider, ?> node,
            String rootName,
            String path
    ) {
        ArgumentType<?> type = node.getType();
        String name = sanitizeName(node.getName());
        String lowerPath = path.toLowerCase(Locale.ROOT);

        if (type instanceof EntityArgument) {
            // Any entity argument defaults to "@s"; the label is "player" only if the sanitized
            // name contains that word.
            String label = name.contains("player") ? "player" : "target";
            return placeholder(label, "@s");
        }
        if (type instanceof BlockPosArgument || type instanceof Vec3Argument) {
            return placeholder(positionName(name), "~ ~ ~");
        }
        if (type instanceof ColumnPosArgument || type instanceof Vec2Argument) {
            return placeholder(positionName(name), "~ ~");
        }
        if (type instanceof RotationArgument) {
            return placeholder(name.equals("rotation") ? name : "rotation", "~ ~");
        }
        if (type instanceof AngleArgument) {
            return placeholder(name, "~");
        }
        // Name matches apply whatever the argument type, so a string argument named "gamemode"
        // also gets the survival default.
        if (type instanceof GameModeArgument || name.equals("gamemode")
                || (rootName.equals("gamemode") && name.equals("mode"))) {
            return placeholder("mode", "survival");
        }
        if (type instanceof ItemArgument || name.equals("item")) {
            return placeholder("item", "minecraft:diamond");
        }
        if (type instanceof BlockStateArgument || type instanceof BlockPredicateArgument || name.equals("block")) {
            return placeholder("block", "minecraft:stone");
        }
        if (type instanceof ParticleArgument || name.equals("particle")) {
            return placeholder("particle", "minecraft:happy_villager");
        }
        if (type instanceof TimeArgument) {
            return placeholder(name.equals("time") ? name : "time", "day");
        }

        // Runs before the identifier and number branches, so for example an identifier argument
        // named "effect" gets "{effect=minecraft:speed}" instead of a bare "{effect}".
        String semanticDefault = semanticDefault(name, rootName, lowerPath);
        if (semanticDefault != null) {
            return placeholder(name, semanticDefault);
        }
        // Identifier arguments without a known name get no default, just "{name}".
        if (type instanceof IdentifierArgument) {
            return placeholder(name, null);
        }
        if (type instanceof IntegerArgumentType) {
            if (name.equals("amplifier")) {
                return placeholder(name, "0");
            }
            if (name.equals("duration")) {
                return placeholder(name, rootName.equals("weather") ? "600" : "30");
            }
            return placeholder(name, "1");
        }
        if (type instanceof LongArgumentType) {
            return placeholder(name, "1");
        }
        if (type instanceof FloatArgumentType || type instanceof DoubleArgumentType) {
            return placeholder(name, name.equals("rotation") ? "0" : "1");
        }
        if (type instanceof BoolArgumentType) {
            return placeholder(name, "true");
        }
        if (type instanceof MessageArgument) {
            return placeholder(name.equals("message") ? name : "message", null);
        }
        if (type instanceof StringArgumentType) {
            if (name.equals("command")) {
                return placeholder(name, "say hello");
            }
            return placeholder(name, null);
        }
        return placeholder(name, null);
    }

    /**
     * Maps well-known argument names to example values; null means no default. path is already
     * lowercased by the caller.
     */
    private static String semanticDefault(String name, String rootName, String path) {
        if (name.equals("effect")) {
            return "minecraft:speed";
        }
        if (name.equals("entity") || name.equals("entity_type")) {
            // Entity-type names only get a default under summon; everywhere else they fall through
            // to the type-based rules.
            return rootName.equals("summon") ? "minecraft:zombie" : null;
        }
        if (name.equals("sound")) {
            return "minecraft:block.note_block.pling";
        }
        if (name.equals("dimension")) {
            return "minecraft:overworld";
        }
        if (name.equals("biome")) {
            return "minecraft:plains";
        }
        if (name.equals("id") || name.equals("resource") || name.equals("resource_location")) {
            return "minecraft:stone";
        }
        if (name.equals("mode") && rootName.equals("gamemode")) {
            return "survival";
        }
        if (name.equals("difficulty")) {
            return "normal";
        }
        if (name.equals("weather")) {
            return "clear";
        }
        // Only applies when the lowercased path contains "/time set", so other time arguments fall
        // through.
        if (name.equals("time") && path.contains("/time set")) {
            return "day";
        }
        return null;
    }

    /**
     * Normalizes "pos" and "location" to the label "position"; other names pass through unchanged.
     */
    private static String positionName(String name) {
        return name.equals("pos") || name.equals("location") ? "position" : name;
    }

    private static String sanitizeName(String name) {
        // Example: "Target Player!" lowercases to "target player!", runs of other characters
        // become one underscore giving "target_player_", and edge underscores are stripped to
        // "target_player".
        String sanitized = name == null ? "" : name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]+", "_").replaceAll("^_+|_+$", "");
        // A null name, or one made only of other characters, becomes "value" so placeholders never
        // read "{}".
        return sanitized.isEmpty() ? "value" : sanitized;
    }

    private static String placeholder(String name, String defaultValue) {
        // A null or blank default yields "{name}"; otherwise the form is "{name=default}".
        return defaultValue == null || defaultValue.isBlank() ? "{" + name + "}" : "{" + name + "=" + defaultValue + "}";
    }

    private static CommandNode<ClientSuggestionProvider> literalChild(CommandNode<ClientSuggestionProvider> parent, String name) {
        if (parent == null) {
            return null;
        }
        CommandNode<ClientSuggestionProvider> child = parent.getChild(name);
        // A child with that name that is not a literal counts as absent.
        return child instanceof LiteralCommandNode<?> ? child : null;
    }

    private static ArgumentCommandNode<ClientSuggestionProvider, ?> firstArgumentChild(
            CommandNode<ClientSuggestionProvider> parent
    ) {
        if (parent == null) {
            return null;
        }
        // Because sortedChildren places literals before arguments and sorts by name, this returns
        // the alphabetically first argument child.
        for (CommandNode<ClientSuggestionProvider> child : sortedChildren(parent)) {
            if (child instanceof ArgumentCommandNode<?, ?> argument) {
                @SuppressWarnings("unchecked")
                ArgumentCommandNode<ClientSuggestionProvider, ?> typed =
                        (ArgumentCommandNode<ClientSuggestionProvider, ?>) argument;
                return typed;
            }
        }
        return null;
    }

    /**
     * Copies the children before sorting, so the tree's own collection is never reordered; the
     * fixed order of literals, then arguments, then others, each sorted by name, makes generation
     * repeatable.
     */
    private static List<CommandNode<ClientSuggestionProvider>> sortedChildren(CommandNode<ClientSuggestionProvider> node) {
        Collection<CommandNode<ClientSuggestionProvider>> children = node.getChildren();
        List<CommandNode<ClientSuggestionProvider>> sorted = new ArrayList<>(children);
        sorted.sort(Comparator
                .comparingInt(CommandPouchTemplateSuggestions::nodeSortOrder)
                .thenComparing(CommandNode::getName, String.CASE_INSENSITIVE_ORDER));
        return sorted;
    }

    private static int nodeSortOrder(CommandNode<ClientSuggestionProvider> node) {
        if (node instanceof LiteralCommandNode<?>) {
            return 0;
        }
        if (node instanceof ArgumentCommandNode<?, ?>) {
            return 1;
        }
        return 2;
    }

    private static String rootToken(String template) {
        int space = template.indexOf(' ');
        return space < 0 ? template : template.substring(0, space);
    }

    /**
     * Either limit stops generation: the size of the set passed in or the root's own count
     * reaching its maximum.
     */
    private static boolean limitReached(LinkedHashSet<String> templates, RootBudget budget) {
        return templates.size() >= MAX_TOTAL_GENERATED_TEMPLATES || budget.count >= budget.maximum;
    }

    private static void addTemplate(String template, LinkedHashSet<String> templates, RootBudget budget) {
        // The count only grows when the string is new, so duplicate paths reached through
        // redirects do not use up the budget.
        if (!limitReached(templates, budget) && templates.add(template)) {
            budget.count++;
        }
    }

    /**
     * Carries the two ranking flags from getSuggestions so the sort can work on precomputed
     * values.
     */
    private record RankedTemplate(String template, boolean handwritten, boolean prefixMatch) {
    }

    /**
     * One instance per root, shared by every recursive call under that root so all branches draw
     * on the same template and node counts.
     */
    private static final class RootBudget {
        final int maximum;
        int count;
        int visitedNodes;

        RootBudget(int maximum) {
            this.maximum = maximum;
        }
    }
}
