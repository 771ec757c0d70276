// Stand-in for Minecraft's game mode argument (not rebuilt here): one of the four modes, which it suggests.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class GameModeArgument implements ArgumentType<String> {
    private static final List<String> MODES = List.of("survival", "creative", "adventure", "spectator");

    public static GameModeArgument gameMode() {
        return new GameModeArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Returns the mode's name, where Minecraft's argument gives a game type value.
        String mode = reader.readUnquotedString();
        if (!MODES.contains(mode)) {
            throw new CommandSyntaxException("Unknown game mode " + mode);
        }
        return mode;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return SuggestionSource.suggest(MODES, builder);
    }
}
