// Stand-in for Minecraft's position argument (not rebuilt here): three coordinates, each a number, ~ or ^ with an
// optional offset.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class Vec3Argument implements ArgumentType<String> {
    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        for (int axis = 0; axis < 3; axis++) {
            if (axis > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected three coordinates");
                }
                reader.skip();
            }
            int coordinate = reader.getCursor();
            // Mixing ^ with ~ or plain numbers passes here, where Minecraft requires all three or
            // none local. The result is also text, not coordinates.
            if (reader.canRead() && (reader.peek() == '~' || reader.peek() == '^')) {
                reader.skip();
            }
            while (reader.canRead() && reader.peek() != ' ') {
                reader.skip();
            }
            String text = reader.getString().substring(coordinate, reader.getCursor()).replaceFirst("^[~^]", "");
            if (!text.isEmpty() && !text.matches("-?\\d+(\\.\\d+)?")) {
                throw new CommandSyntaxException("Invalid coordinate");
            }
            if (reader.getCursor() == coordinate) {
                throw new CommandSyntaxException("Expected a coordinate");
            }
        }
        return reader.getString().substring(start, reader.getCursor());
    }
}
