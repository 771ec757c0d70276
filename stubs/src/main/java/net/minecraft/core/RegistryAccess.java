// Stand-in for Minecraft's registry access (not rebuilt here).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    /** Throws when the registry is not there. */
    <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    interface Frozen extends RegistryAccess {
    }
}
