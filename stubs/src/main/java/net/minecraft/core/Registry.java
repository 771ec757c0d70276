// Stand-in for Minecraft's registry (not rebuilt here): the ids it holds.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.Identifier;

public interface Registry<T> {
    Set<Identifier> keySet();
}
