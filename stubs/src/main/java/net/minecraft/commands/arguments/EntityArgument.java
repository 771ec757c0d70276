// Stand-in for Minecraft's entity argument (not rebuilt here): a selector such as @s or a player name; suggests the
// selectors and the online players.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.multiplayer.ClientSuggestionProvider;

public final class EntityArgument implements ArgumentType<String> {
    private static final List<String> SELECTORS = List.of("@s", "@p", "@a", "@r", "@e");

    public static EntityArgument entities() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Unlike Minecraft, bracketed selector options are not read, and the result is the typed
        // text rather than an entity selector.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String selector = "@" + reader.readUnquotedString();
            if (!SELECTORS.contains(selector)) {
                throw new CommandSyntaxException("Unknown selector " + selector);
            }
            return selector;
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw new CommandSyntaxException("Expected an entity");
        }
        return name;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> candidates = new ArrayList<>(SELECTORS);
        if (context.getSource() instanceof ClientSuggestionProvider source) {
            candidates.addAll(source.getOnlinePlayerNames());
        }
        return SuggestionSource.suggest(candidates, builder);
    }
}
