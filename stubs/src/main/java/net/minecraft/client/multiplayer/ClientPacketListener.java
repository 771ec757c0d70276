// Stand-in for the connection to a game server (a game's server: not rebuilt here). Its command tree, online
// players and registries are stand-in data; a sent command is printed.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class ClientPacketListener {
    /**
     * Each registry holds only these few ids in the minecraft namespace, and any other registry
     * key throws; the game's registries hold every registered entry.
     */
    private static final Map<ResourceKey<?>, List<String>> REGISTRIES = Map.of(
            Registries.ITEM, List.of("diamond", "stone", "apple", "oak_planks", "torch"),
            Registries.BLOCK, List.of("stone", "dirt", "oak_planks", "glass"),
            Registries.ENTITY_TYPE, List.of("zombie", "pig", "cow", "horse", "wolf"));

    private final Minecraft minecraft;
    private final List<PlayerInfo> players;
    private final ClientSuggestionProvider suggestionsProvider = new ClientSuggestionProvider(this);
    private final CommandDispatcher<ClientSuggestionProvider> commands = ServerCommandTree.build();
    private final RegistryAccess.Frozen registryAccess = new RegistryAccess.Frozen() {
        @Override
        @SuppressWarnings("unchecked")
        public <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
            List<String> ids = REGISTRIES.get(key);
            if (ids == null) {
                throw new IllegalStateException("Missing registry: " + key.identifier());
            }
            Set<Identifier> keys = ids.stream().map(Identifier::withDefaultNamespace).collect(Collectors.toUnmodifiableSet());
            return () -> keys;
        }
    };

    public ClientPacketListener(Minecraft minecraft, List<String> playerNames) {
        this.minecraft = minecraft;
        this.players = playerNames.stream()
                .map(name -> new PlayerInfo(new GameProfile(name)))
                .toList();
    }

    public CommandDispatcher<ClientSuggestionProvider> getCommands() {
        return commands;
    }

    public ClientSuggestionProvider getSuggestionsProvider() {
        return suggestionsProvider;
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return players;
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public Set<ResourceKey<Level>> levels() {
        return Set.of(Level.OVERWORLD, Level.NETHER, Level.END);
    }

    /**
     * Sends nothing: the command is only printed, where the game sends it to the server.
     */
    public void sendCommand(String command) {
        minecraft.print("command: " + command);
    }
}
