// Stand-in for Mojang's Brigadier (not served here): a small working replacement written from its callers.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, CommandNode<S> redirect) {
        super(command, redirect);
        this.name = name;
        this.type = type;
    }

    public ArgumentType<T> getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Succeeds when the type reads a non-empty value that ends at a space or the end of input. */
    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
        int start = reader.getCursor();
        try {
            // Unlike Brigadier, which stores this result in the context under the node's name, the
            // stub discards the parsed value, and the check for a following space is done here
            // rather than by the dispatcher as in Brigadier.
            type.parse(reader);
        } catch (CommandSyntaxException e) {
            reader.setCursor(start);
            throw e;
        }
        int end = reader.getCursor();
        if (end <= start || (reader.canRead() && reader.peek() != ' ')) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
        }
        contextBuilder.withNode(this, StringRange.between(start, end));
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException {
        return type.listSuggestions(context, builder);
    }
}
