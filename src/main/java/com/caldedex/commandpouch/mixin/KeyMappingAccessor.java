/*
 * Exposes KeyMapping's private key field so the bound key can be read and replaced directly.
 */
package com.caldedex.commandpouch.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(KeyMapping.class)
public interface KeyMappingAccessor {
    @Accessor("key")
    InputConstants.Key commandpouch$getKey();

    @Accessor("key")
    void commandpouch$setKey(InputConstants.Key key);
}
