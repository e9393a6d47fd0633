// Stand-in for Minecraft's Button and its widget base (not Mojang's code): a labelled rectangle
// that runs its action when pressed.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button {
    protected static final CreateNarration DEFAULT_NARRATION = Supplier::get;
    private final OnPress onPress;
    private Component message;
    private Tooltip tooltip;
    private int x;
    private int y;
    private int width;
    private int height;
    public boolean visible = true;
    public boolean active = true;

    /**
     * The narration argument is dropped in this stub, unlike Minecraft's Button, which keeps it to
     * build the button's narration.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        setRectangle(width, height, x, y);
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (visible) extractContents(graphics, mouseX, mouseY, delta);
    }

    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        extractDefaultSprite(graphics);
        graphics.centeredText(Minecraft.getInstance().font, message.getString(), x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    protected void extractDefaultSprite(GuiGraphicsExtractor graphics) {
        // A black border and a flat grey fill, darker when inactive, replace the sprite Minecraft
        // draws, and there is no separate hovered look.
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, active ? 0xFF6F6F6F : 0xFF2F2F2F);
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setRectangle(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    @FunctionalInterface
    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultNarration);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Button build() {
            return new Button(0, 0, 150, 20, message, onPress, DEFAULT_NARRATION);
        }
    }
}
