// Stand-in for Minecraft's identifier argument (not rebuilt here): namespace:path, minecraft: when left out.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.resources.Identifier;

public final class IdentifierArgument implements ArgumentType<Identifier> {
    public static IdentifierArgument id() {
        return new IdentifierArgument();
    }

    @Override
    public Identifier parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Reads to the next space and rejects the whole word, where Minecraft stops at the first
        // character an id cannot hold.
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        if (!text.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+")) {
            throw new CommandSyntaxException("Invalid id " + text);
        }
        int colon = text.indexOf(':');
        return colon < 0 ? Identifier.withDefaultNamespace(text) : Identifier.fromNamespaceAndPath(text.substring(0, colon), text.substring(colon + 1));
    }
}
