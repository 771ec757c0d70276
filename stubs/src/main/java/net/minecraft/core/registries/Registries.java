// Stand-in for Minecraft's registry keys (not rebuilt here); entries are known by id only.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Every key is typed Registry<Object> here, where Minecraft gives each key its own entry type,
 * such as items.
 */
public final class Registries {
    public static final ResourceKey<Registry<Object>> ENTITY_TYPE = key("entity_type");
    public static final ResourceKey<Registry<Object>> ITEM = key("item");
    public static final ResourceKey<Registry<Object>> BLOCK = key("block");
    public static final ResourceKey<Registry<Object>> MOB_EFFECT = key("mob_effect");
    public static final ResourceKey<Registry<Object>> PARTICLE_TYPE = key("particle_type");
    public static final ResourceKey<Registry<Object>> SOUND_EVENT = key("sound_event");
    public static final ResourceKey<Registry<Object>> BIOME = key("worldgen/biome");
    public static final ResourceKey<Registry<Object>> STRUCTURE = key("worldgen/structure");
    public static final ResourceKey<Registry<Object>> ENCHANTMENT = key("enchantment");
    public static final ResourceKey<Registry<Object>> RECIPE = key("recipe");

    private Registries() {
    }

    private static ResourceKey<Registry<Object>> key(String name) {
        return ResourceKey.createRegistryKey(Identifier.withDefaultNamespace(name));
    }
}
