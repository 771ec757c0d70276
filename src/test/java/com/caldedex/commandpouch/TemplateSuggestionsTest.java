/*
 * Checks the template suggestions that CommandPouchTemplateSuggestions builds from the joined
 * server's command tree. The first test covers how handwritten entries and tree templates are
 * ordered for a query, and the second covers the execute forms, redirect cycles, wide nodes, deep
 * chains and the overall cap. Each test rejoins through the Game helper and registers extra
 * literal nodes on the returned dispatcher. Only then does it run a tick and ask, so the order
 * register, tick, query matters.
 */
package com.caldedex.commandpouch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientSuggestionProvider;

import org.junit.jupiter.api.Test;

class TemplateSuggestionsTest {
    private static List<String> list(String query) {
        // Passing no handwritten commands leaves only the templates taken from the command tree.
        return CommandPouchTemplateSuggestions.getSuggestions(query, List.of());
    }

    private static LiteralArgumentBuilder<ClientSuggestionProvider> node(String name) {
        // The executes body only returns 1; it just gives the literal a command.
        return LiteralArgumentBuilder.<ClientSuggestionProvider>literal(name).executes(context -> 1);
    }

    /** Rejoins the server stand-in, adds the commands to its tree, and lets the tick rebuild the templates. */
    private static CommandDispatcher<ClientSuggestionProvider> rejoin() {
        Minecraft minecraft = Game.start();
        // Leaving before joining with the single player Player makes every call start from a new
        // join.
        Game.play("leave");
        minecraft.join(List.of("Player"));
        return minecraft.getConnection().getCommands();
    }

    @Test
    void prefixMatchesComeFirstThenHandwrittenThenShorterThenAlphabeticalWithoutTheQueryItself() {
        rejoin();
        Game.play("tick 1");
        // With "/t" every entry is a prefix match, so the three handwritten ones lead in their
        // given order. The tree templates follow by length: "/time set day" (13 characters),
        // "/time set night" (15), then the tp form. "/time set {time=day}" appears only once.
        assertEquals(List.of("/tp z", "/tell x", "/time set {time=day}", "/time set day", "/time set night",
                "/tp {target=@s} {position=~ ~ ~}"),
                CommandPouchTemplateSuggestions.getSuggestions("/t", List.of("/tp z", "/tell x", "/time set {time=day}")));
        // Only "/tp xy" starts with "/tp x", so it leads, and the query "/tp x" itself and "/time"
        // are absent. "/tpa" (4 characters) comes before "/tp a" and "/tp B" (5 each), and "/tp a"
        // before "/tp B" shows the comparison ignores case, since 'B' sorts before 'a' in plain
        // character order.
        assertEquals(List.of("/tp xy", "/tpa", "/tp a", "/tp B", "/tp {target=@s} {position=~ ~ ~}"),
                CommandPouchTemplateSuggestions.getSuggestions("/tp x", List.of("/tp x", "/tp B", "/tpa", "/tp xy", "/tp a", "/time")));
    }

    @Test
    void theCommandTreeGivesTemplatesWithTheExecuteFormsWithoutRedirectLoopsAndWithinTheCaps() {
        CommandDispatcher<ClientSuggestionProvider> tree = rejoin();
        LiteralCommandNode<ClientSuggestionProvider> loop = tree.register(node("loop"));
        // The second "loop" carries a child "more" that redirects back to the first loop node,
        // forming a cycle; the expected lone "/loop" shows it is not followed into templates.
        tree.register(node("loop").then(LiteralArgumentBuilder.<ClientSuggestionProvider>literal("more").redirect(loop)));
        LiteralArgumentBuilder<ClientSuggestionProvider> many = LiteralArgumentBuilder.literal("many");
        LiteralArgumentBuilder<ClientSuggestionProvider> deep = node("j");
        // Runs for c from 'j' down to 'b', nine passes. then returns many itself, so many gets 18
        // direct children (cj..cb and dj..db), while deep grows into the chain a b c d e f g h i
        // j.
        for (char c = 'j'; c > 'a'; c--) {
            many.then(node("c" + c)).then(node("d" + c));
            deep = node(String.valueOf((char) (c - 1))).then(deep);
        }
        tree.register(many);
        tree.register(LiteralArgumentBuilder.<ClientSuggestionProvider>literal("deep").then(deep));
        Game.play("tick 1");

        assertEquals(List.of("/execute run {command=say hello}", "/execute as {target=@s} run {command=say hello}",
                "/execute at {target=@s} run {command=say hello}", "/execute if entity {target=@s} run {command=say hello}",
                "/execute positioned {position=~ ~ ~} run {command=say hello}"), list("/execute"));
        assertEquals(List.of("/loop"), list("/lo"));
        // 18 children of "many" give only 12 templates, so each node's templates are capped.
        assertEquals(12, list("/many").size());
        // The chain has ten literals below deep, but templates stop after the eighth, h.
        assertTrue(list("/deep").contains("/deep a b c d e f g h"));
        assertFalse(list("/deep").contains("/deep a b c d e f g h i"));

        tree = rejoin();
        // 14 roots with 13 children each give 182 candidates before any per-node cap, well above
        // the 160 total checked below.
        for (int r = 0; r < 14; r++) {
            many = LiteralArgumentBuilder.literal("m" + r);
            for (int i = 0; i < 13; i++) {
                many.then(node("c" + i));
            }
            tree.register(many);
        }
        Game.play("tick 1");
        assertEquals(160, list("/").size());
        // The cap at 160 still keeps these templates of the joined server's own commands.
        assertTrue(list("/").containsAll(List.of("/say {message}", "/tp {target=@s} {position=~ ~ ~}", "/weather clear")));
    }
}
