// Stand-in for Minecraft's AbstractContainerScreen (not Mojang's code): a 176x166 image centred
// in the window, the menu's slots on it, and slot clicks that go to the game.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected final T menu;
    private Slot hoveredSlot;
    private boolean skipNextRelease;
    private boolean doubleclick;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // A flat grey fill replaces the background texture that Minecraft's container screens
        // draw.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        extractContents(graphics, mouseX, mouseY, delta);
    }

    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        hoveredSlot = slotAt(mouseX, mouseY);
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        extractSlotHighlightBack(graphics);
        for (Slot slot : menu.slots) {
            if (slot.isActive()) graphics.item(slot.getItem(), slot.x, slot.y);
        }
        graphics.pose().popMatrix();
    }

    protected void extractSlotHighlightBack(GuiGraphicsExtractor graphics) {
        if (hoveredSlot != null) graphics.fill(hoveredSlot.x, hoveredSlot.y, hoveredSlot.x + 16, hoveredSlot.y + 16, 0x80FFFFFF);
    }

    private Slot slotAt(double x, double y) {
        for (Slot slot : menu.slots) {
            double slotX = x - leftPos - slot.x;
            double slotY = y - topPos - slot.y;
            if (slot.isActive() && slotX >= -1 && slotX < 17 && slotY >= -1 && slotY < 17) return slot;
        }
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        doubleclick = doubleClick;
        Slot slot = slotAt(event.x(), event.y());
        if (slot == null) return false;
        // Any slot click goes as PICKUP with the raw mouse button; Minecraft also does a quick
        // move on shift-click and handles drags across slots and clicks outside the image.
        slotClicked(slot, slot.index, event.button(), ContainerInput.PICKUP);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (skipNextRelease) {
            skipNextRelease = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    /** Over a slot, 1-9 swap it with that hotbar slot and Q throws it. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) return true;
        Slot slot = slotAt(minecraft.mouseX, minecraft.mouseY);
        if (slot == null) return false;
        // The keys are fixed here; Minecraft reads the hotbar and drop key bindings, and throws
        // the whole stack when Control is held.
        if (event.key() >= InputConstants.KEY_1 && event.key() <= InputConstants.KEY_9) {
            slotClicked(slot, slot.index, event.key() - InputConstants.KEY_1, ContainerInput.SWAP);
        } else if (event.key() == InputConstants.KEY_Q) {
            slotClicked(slot, slot.index, 0, ContainerInput.THROW);
        } else {
            return false;
        }
        return true;
    }

    /** Sends the click to the game, which prints it here. */
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        System.out.println("container " + slotId + " " + button + " " + input);
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }
}
