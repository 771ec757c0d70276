// Stand-in for Minecraft's client command source (not rebuilt here): what argument suggestions ask the server for.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;

public final class ClientSuggestionProvider {
    private final ClientPacketListener connection;

    ClientSuggestionProvider(ClientPacketListener connection) {
        this.connection = connection;
    }

    public List<String> getOnlinePlayerNames() {
        return connection.getOnlinePlayers().stream().map(info -> info.getProfile().name()).toList();
    }

    public Set<Identifier> getItemIds() {
        return connection.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ITEM).keySet();
    }
}
