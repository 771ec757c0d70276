// Stand-in for Minecraft's level (not rebuilt here): only the keys of the three dimensions.
package net.minecraft.world.level;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Level {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private Level() {
    }

    private static ResourceKey<Level> key(String name) {
        return new ResourceKey<>(Identifier.withDefaultNamespace(name));
    }
}
