// Stand-in for Minecraft's mouse button event (not rebuilt here): button 0 is left, 1 right.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
