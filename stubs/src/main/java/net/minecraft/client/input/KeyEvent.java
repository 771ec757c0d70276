// Stand-in for Minecraft's key event (not rebuilt here).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
