// Stand-in for Minecraft's ConfirmLinkScreen (not Mojang's code): asks before opening a link,
// prints the link when confirmed, and goes back to the screen it came from either way.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final Screen parent;
    private final String url;

    private ConfirmLinkScreen(Screen parent, String url) {
        super(Component.literal("Open this link?"));
        this.parent = parent;
        this.url = url;
    }

    public static void confirmLinkNow(Screen parent, String url) {
        Minecraft.getInstance().setScreen(new ConfirmLinkScreen(parent, url));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Yes"), button -> {
            // Prints the link where Minecraft opens it in the system browser; both then return to
            // the parent screen.
            System.out.println("link " + url);
            minecraft.setScreen(parent);
        }).build()).setRectangle(100, 20, width / 2 - 104, height / 2 + 10);
        addRenderableWidget(Button.builder(Component.literal("No"), button -> onClose()).build())
                .setRectangle(100, 20, width / 2 + 4, height / 2 + 10);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.centeredText(font, getTitle().getString(), width / 2, height / 2 - 30, 0xFFFFFFFF);
        graphics.centeredText(font, url, width / 2, height / 2 - 15, 0xFFA0A0FF);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}
