// Part of the server stand-in (a game's server: not rebuilt here): its command tree, as stand-in data. Every complete
// command is executable; execute's modifiers redirect back to execute and run redirects to the root.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.GameModeArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.MessageArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.commands.arguments.item.ItemArgument;

final class ServerCommandTree {
    /**
     * Every command here does nothing and reports one success, unlike the real server's commands.
     */
    private static final Command<ClientSuggestionProvider> RUN = context -> 1;

    private ServerCommandTree() {
    }

    static CommandDispatcher<ClientSuggestionProvider> build() {
        CommandDispatcher<ClientSuggestionProvider> dispatcher = new CommandDispatcher<>();
        // Minecraft's time set also takes noon, midnight and times with a d, s or t unit, but only
        // a plain count is read here.
        dispatcher.register(literal("time").then(literal("set")
                .then(literal("day").executes(RUN))
                .then(literal("night").executes(RUN))
                .then(argument("time", IntegerArgumentType.integer(0)).executes(RUN))));
        dispatcher.register(literal("weather")
                .then(literal("clear").executes(RUN).then(argument("duration", IntegerArgumentType.integer(0)).executes(RUN)))
                .then(literal("rain").executes(RUN).then(argument("duration", IntegerArgumentType.integer(0)).executes(RUN)))
                .then(literal("thunder").executes(RUN).then(argument("duration", IntegerArgumentType.integer(0)).executes(RUN))));
        // Minecraft limits the gamemode and give targets to players, but any entity selector is
        // taken here.
        dispatcher.register(literal("gamemode").then(argument("gamemode", GameModeArgument.gameMode()).executes(RUN)
                .then(argument("target", EntityArgument.entities()).executes(RUN))));
        dispatcher.register(literal("give").then(argument("targets", EntityArgument.entities())
                .then(argument("item", ItemArgument.item()).executes(RUN)
                        .then(argument("count", IntegerArgumentType.integer(1)).executes(RUN)))));
        dispatcher.register(literal("tp").then(argument("targets", EntityArgument.entities())
                .then(argument("location", Vec3Argument.vec3()).executes(RUN))));
        dispatcher.register(literal("summon").then(argument("entity", IdentifierArgument.id()).executes(RUN)
                .then(argument("pos", Vec3Argument.vec3()).executes(RUN))));
        dispatcher.register(literal("effect").then(literal("give").then(argument("targets", EntityArgument.entities())
                .then(argument("effect", IdentifierArgument.id()).executes(RUN)
                        .then(argument("seconds", IntegerArgumentType.integer(0)).executes(RUN)
                                .then(argument("amplifier", IntegerArgumentType.integer(0)).executes(RUN)))))));
        dispatcher.register(literal("say").then(argument("message", MessageArgument.message()).executes(RUN)));

        LiteralCommandNode<ClientSuggestionProvider> execute = dispatcher.register(literal("execute"));
        // Minecraft's execute has many more modifiers, such as facing, in, store and unless.
        dispatcher.register(literal("execute")
                .then(literal("as").then(argument("targets", EntityArgument.entities()).redirect(execute)))
                .then(literal("at").then(argument("targets", EntityArgument.entities()).redirect(execute)))
                .then(literal("positioned").then(argument("pos", Vec3Argument.vec3()).redirect(execute)))
                .then(literal("if").then(literal("entity").then(argument("entities", EntityArgument.entities()).redirect(execute))))
                .then(literal("run").redirect(dispatcher.getRoot())));
        return dispatcher;
    }

    private static LiteralArgumentBuilder<ClientSuggestionProvider> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    private static <T> RequiredArgumentBuilder<ClientSuggestionProvider, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }
}
