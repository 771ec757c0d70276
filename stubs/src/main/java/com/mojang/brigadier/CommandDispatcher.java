// Stand-in for Mojang's Brigadier (not served here): a small working replacement written from its callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Unlike Brigadier, parsing here ignores node requirements and keeps no per-child errors. When a
 * parsed token is followed by something other than a space, it does not retry other children; it
 * stops.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Walks the input from the root, one space-separated token at a time, and stops at the first
     * token that no child matches. The returned reader's cursor is where that token starts.
     */
    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source, root);
        CommandNode<S> current = root;
        while (true) {
            if (current != root) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    break;
                }
                reader.skip();
            }
            if (!reader.canRead()) {
                break;
            }
            CommandNode<S> next = parseChild(childrenOwner(current), reader, context);
            if (next == null) {
                break;
            }
            current = next;
        }
        return new ParseResults<>(context, reader);
    }

    private CommandNode<S> parseChild(CommandNode<S> parent, StringReader reader, CommandContextBuilder<S> context) {
        for (int pass = 0; pass < 2; pass++) {
            for (CommandNode<S> child : parent.getChildren()) {
                // Literals are tried before arguments. Brigadier instead takes only the literal
                // named by the next word when one exists, and otherwise tries the arguments.
                if ((child instanceof LiteralCommandNode) != (pass == 0)) {
                    continue;
                }
                int start = reader.getCursor();
                try {
                    child.parse(reader, context);
                    return child;
                } catch (CommandSyntaxException | RuntimeException e) {
                    reader.setCursor(start);
                }
            }
        }
        return null;
    }

    private static <S> CommandNode<S> childrenOwner(CommandNode<S> node) {
        return node.getRedirect() != null ? node.getRedirect() : node;
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getString().length());
    }

    /**
     * Suggests the children of the deepest parsed node that ends before the cursor, filtered by
     * the partial word between that node and the cursor.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        String full = parse.getReader().getString();
        int end = Math.max(0, Math.min(cursor, full.length()));
        String truncated = full.substring(0, end);

        CommandContextBuilder<S> parsed = parse.getContext();
        CommandContextBuilder<S> upToCursor = new CommandContextBuilder<>(parsed.getSource(), parsed.getRootNode());
        CommandNode<S> node = parsed.getRootNode();
        int start = 0;
        // Brigadier finds this node through the parse's suggestion context, not by comparing node
        // ranges with the cursor.
        for (ParsedCommandNode<S> entry : parsed.getNodes()) {
            if (entry.getRange().getEnd() >= end) {
                break;
            }
            node = entry.getNode();
            start = entry.getRange().getEnd() + 1;
            upToCursor.withNode(node, entry.getRange());
        }

        CommandContext<S> context = upToCursor.build();
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : childrenOwner(node).getChildren()) {
            try {
                CompletableFuture<Suggestions> future = child.listSuggestions(context, new SuggestionsBuilder(truncated, start));
                if (future != null) {
                    futures.add(future.exceptionally(error -> null));
                }
            } catch (CommandSyntaxException | RuntimeException e) {
                // A child whose suggestions fail simply contributes none.
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(ignored -> {
            List<Suggestions> results = new ArrayList<>();
            for (CompletableFuture<Suggestions> future : futures) {
                results.add(future.join());
            }
            return Suggestions.merge(truncated, results);
        });
    }
}
