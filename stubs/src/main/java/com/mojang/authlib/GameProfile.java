// Stand-in for Mojang's authlib (not served here): a player's profile, as far as the mod reads it.
package com.mojang.authlib;

public record GameProfile(String name) {
}
