// Stand-in for Minecraft's GuiGraphicsExtractor (not Mojang's code): draws into an image with
// AWT and prints each text and item drawn. Items and sprites are blank placeholder boxes.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private List<String> tooltip = List.of();

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setFont(graphics.getFont().deriveFont(9F));
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        prepare(color).fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        // Prints a text only when its transformed start point lies inside the innermost scissor
        // area, yet draws it either way, clipped to that area.
        if (visible(x, y)) System.out.println("text " + at(x, y) + " \"" + text + "\"");
        // Draws with the AWT font and no shadow whatever the Font and shadow arguments say, unlike
        // the game, which uses the given Font and draws a shadow when asked.
        prepare(color).drawString(text, x, y + 8);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        centeredText(font, text.text(), x, y, color);
    }

    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        if (visible(x, y)) System.out.println("item " + at(x, y) + " " + stack);
        placeholder(x, y, 16, 16);
    }

    public TextureAtlasSprite getSprite(SpriteId id) {
        return new TextureAtlasSprite(id);
    }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height) {
        if (visible(x, y)) System.out.println("sprite " + at(x, y) + " " + sprite.id().texture());
        placeholder(x, y, width, height);
    }

    /** Later draws come over earlier ones here anyway, so a new stratum changes nothing. */
    public void nextStratum() {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(x1, y1, x2 - x1, y2 - y1);
        scissors.push(scissors.isEmpty() ? area : area.intersection(scissors.peek()));
    }

    public void disableScissor() {
        scissors.pop();
    }

    /**
     * Keeps the lines only for tooltip() and draws nothing at the given position, where the game
     * draws the tooltip at the end of the frame.
     */
    public void setTooltipForNextFrame(List<FormattedCharSequence> lines, int x, int y) {
        tooltip = lines.stream().map(FormattedCharSequence::text).toList();
    }

    public void setTooltipForNextFrame(Component text, int x, int y) {
        tooltip = List.of(text.getString());
    }

    /** The tooltip lines set for this frame. */
    public List<String> tooltip() {
        return tooltip;
    }

    public void write(File file) throws IOException {
        ImageIO.write(image, "png", file);
    }

    private Graphics2D prepare(int color) {
        graphics.setTransform(new AffineTransform());
        graphics.setClip(scissors.peek());
        Matrix3x2f m = pose;
        graphics.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m20(), m.m21()));
        graphics.setColor(new Color(color, true));
        return graphics;
    }

    private void placeholder(int x, int y, int width, int height) {
        prepare(0xFFE0E0E0).fillRect(x, y, width, height);
        prepare(0xFF606060).drawRect(x, y, width - 1, height - 1);
    }

    private Vector2f point(int x, int y) {
        return pose.transformPosition(x, y, new Vector2f());
    }

    private String at(int x, int y) {
        Vector2f p = point(x, y);
        return Math.round(p.x) + " " + Math.round(p.y);
    }

    private boolean visible(int x, int y) {
        Vector2f p = point(x, y);
        return scissors.isEmpty() || scissors.peek().contains(p.x, p.y);
    }
}
