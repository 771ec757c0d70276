// Stand-in for Minecraft's hit result (not rebuilt here): what the crosshair is on.
package net.minecraft.world.phys;

public abstract class HitResult {
}
