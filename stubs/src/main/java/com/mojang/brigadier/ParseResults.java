// Stand-in for Mojang's Brigadier (not served here): a small working replacement written from its callers.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;

public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final StringReader reader;

    /** The reader's cursor marks where the unparsed remainder of the input starts. */
    public ParseResults(CommandContextBuilder<S> context, StringReader reader) {
        this.context = context;
        this.reader = reader;
    }

    public CommandContextBuilder<S> getContext() {
        return context;
    }

    public StringReader getReader() {
        return reader;
    }

    /** The last node matched, or the root when nothing matched. */
    public CommandNode<S> getStopNode() {
        List<ParsedCommandNode<S>> nodes = context.getNodes();
        return nodes.isEmpty() ? context.getRootNode() : nodes.get(nodes.size() - 1).getNode();
    }
}
