// Stand-in for Minecraft's typed-character event (not rebuilt here).
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
}
