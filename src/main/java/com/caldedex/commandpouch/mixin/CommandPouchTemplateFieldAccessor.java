/*
 * Exposes the token, name and value fields of the screen's nested TemplateField type so that mixin
 * code can read them and overwrite value.
 */
package com.caldedex.commandpouch.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "com.caldedex.commandpouch.CommandPouchScreen$TemplateField", remap = false)
interface CommandPouchTemplateFieldAccessor {
    @Accessor("token")
    String commandpouch$getToken();

    @Accessor("name")
    String commandpouch$getName();

    @Accessor("value")
    String commandpouch$getValue();

    /**
     * Writes the same field the getter reads; used to blank fields when a template opens.
     */
    @Accessor("value")
    void commandpouch$setValue(String value);
}
