// Stand-in for Minecraft's GUI renderer (a renderer: not rebuilt here): fills, text and textures drawn with Java2D
// into an image, under the pose, at twice the GUI size.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;

public final class GuiGraphicsExtractor {
    /**
     * The GUI scale is fixed at 2 device pixels per GUI unit; the game derives it from the window
     * size and its GUI scale option.
     */
    public static final int PIXELS_PER_UNIT = 2;

    private final Graphics2D graphics;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(BufferedImage image) {
        this.graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        apply(color);
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, Component text, int x, int y, int color) {
        apply(color);
        graphics.setFont(font.awtFont);
        graphics.drawString(text.getString(), x, y + font.ascent());
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text.getString()) / 2, y, color);
    }

    /** Draws the part u0..u1, v0..v1 (fractions) of the texture into the rectangle x1,y1 to x2,y2. */
    public void blit(Identifier texture, int x1, int y1, int x2, int y2, float u0, float u1, float v0, float v1) {
        String path = "assets/" + texture.namespace() + "/" + texture.path();
        try (InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            // A missing texture throws here and nothing is drawn; the game draws its
            // missing-texture pattern instead.
            if (stream == null) {
                throw new IOException("missing texture " + path);
            }
            BufferedImage image = ImageIO.read(stream);
            apply(0xFFFFFFFF);
            graphics.drawImage(image, x1, y1, x2, y2, Math.round(u0 * image.getWidth()), Math.round(v0 * image.getHeight()),
                    Math.round(u1 * image.getWidth()), Math.round(v1 * image.getHeight()), null);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private void apply(int argb) {
        AffineTransform transform = AffineTransform.getScaleInstance(PIXELS_PER_UNIT, PIXELS_PER_UNIT);
        transform.concatenate(new AffineTransform(pose.m00, pose.m01, pose.m10, pose.m11, pose.m20, pose.m21));
        graphics.setTransform(transform);
        graphics.setColor(new Color(argb, true));
    }
}
