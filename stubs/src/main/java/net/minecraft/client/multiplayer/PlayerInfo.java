// Stand-in for Minecraft's tab-list entry (not rebuilt here): an online player's profile.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

public final class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }
}
