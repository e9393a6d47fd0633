/*
 * Hooks container screens to set up and draw extra slots from TellaLiaUiClient. Each screen init
 * requests the extra slot data and attaches the current inventory, and every content extraction
 * attaches it again. Just before slot highlights are drawn, one frame per extra slot is painted in
 * a row under the container image.
 */
package ru.tellalia.ui.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.tellalia.ui.TellaLiaUiClient;

@Mixin(AbstractContainerScreen.class)
public abstract class InventoryScreenMixin {
    private AbstractContainerScreenAccessor tellalia$pos() {
        return (AbstractContainerScreenAccessor) this;
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void tellalia$requestExtra(CallbackInfo ci) {
        TellaLiaUiClient.requestExtra();
        TellaLiaUiClient.attachCurrentInventory();
    }

    @Inject(method = "extractContents", at = @At("HEAD"))
    private void tellalia$attachExtra(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        TellaLiaUiClient.attachCurrentInventory();
    }

    @Inject(method = "extractContents", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/screens/inventory/AbstractContainerScreen;extractSlotHighlightBack(Lnet/minecraft/client/gui/GuiGraphicsExtractor;)V"))
    private void tellalia$renderExtraSlotBackplates(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        int slots = TellaLiaUiClient.extraSlots();
        if (slots <= 0) return;
        // The row starts 4 pixels below the container image. Slots are 18 pixels apart starting at
        // x 8, so slot 2 sits at x 44.
        int y = tellalia$pos().tellalia$getImageHeight() + 4;
        graphics.nextStratum();
        // Draw a vanilla-style slot frame for each extra slot below the container
        for (int index = 0; index < slots; index++) {
            int x = 8 + index * 18;
            // Layers are a dark 18 by 18 border, a grey 16 by 16 face, a light top and left edge,
            // and a darker bottom and right edge.
            graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
            graphics.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
            graphics.fill(x, y, x + 16, y + 1, 0xFFC6C6C6);
            graphics.fill(x, y, x + 1, y + 16, 0xFFC6C6C6);
            graphics.fill(x + 1, y + 15, x + 16, y + 16, 0xFF555555);
            graphics.fill(x + 15, y + 1, x + 16, y + 15, 0xFF555555);
        }
    }
}
