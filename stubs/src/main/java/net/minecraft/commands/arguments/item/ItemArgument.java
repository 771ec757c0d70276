// Stand-in for Minecraft's item argument (not rebuilt here): an item id; suggests the server's item ids.
package net.minecraft.commands.arguments.item;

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
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.resources.Identifier;

public final class ItemArgument implements ArgumentType<Identifier> {
    public static ItemArgument item() {
        return new ItemArgument();
    }

    @Override
    public Identifier parse(StringReader reader) throws CommandSyntaxException {
        // Only the id's form is checked, not whether the item exists, and no bracketed data part
        // is read, unlike Minecraft's item argument.
        return IdentifierArgument.id().parse(reader);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (context.getSource() instanceof ClientSuggestionProvider source) {
            List<String> ids = new ArrayList<>();
            for (Identifier id : source.getItemIds()) {
                ids.add(id.toString());
            }
            ids.sort(null);
            String typed = builder.getRemainingLowerCase();
            for (String id : ids) {
                if (id.startsWith(typed) || id.substring(id.indexOf(':') + 1).startsWith(typed)) {
                    builder.suggest(id);
                }
            }
        }
        return builder.buildFuture();
    }
}
