// Stand-in for Minecraft's font (not rebuilt here): Java2D's default font at the GUI's text size.
package net.minecraft.client.gui;

import java.awt.Canvas;
import java.awt.FontMetrics;

public final class Font {
    final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 8);
    private final FontMetrics metrics = new Canvas().getFontMetrics(awtFont);

    public int width(String text) {
        return metrics.stringWidth(text);
    }

    int ascent() {
        return metrics.getAscent();
    }
}
