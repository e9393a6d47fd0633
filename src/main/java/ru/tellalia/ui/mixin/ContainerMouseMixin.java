/*
 * Intercepts mouse presses on container screens that land on one of the extra slots below the
 * container and handles them here instead of in the screen.
 */
package ru.tellalia.ui.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.tellalia.ui.TellaLiaUiClient;

@Mixin(AbstractContainerScreen.class)
public abstract class ContainerMouseMixin {
    @Shadow private boolean skipNextRelease;
    @Shadow private boolean doubleclick;

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void tellalia$clickExtra(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        int slots = TellaLiaUiClient.extraSlots();
        // With no extra slots, or a press outside them, the screen's own handling runs unchanged.
        if (slots <= 0) return;
        AbstractContainerScreenAccessor pos = (AbstractContainerScreenAccessor) this;
        int slot = TellaLiaUiClient.extraSlotAt(event.x(), event.y(), pos.tellalia$getLeftPos(),
                pos.tellalia$getTopPos(), pos.tellalia$getImageHeight());
        if (slot < 0) return;
        TellaLiaUiClient.attachCurrentInventory();
        // Clearing doubleclick and setting skipNextRelease keep the screen's release and
        // double-click handling from acting on this press.
        doubleclick = false;
        skipNextRelease = true;
        // Only the left (0) and right (1) buttons click the slot, but presses of any other button
        // on it are still consumed below.
        if (event.button() == 0 || event.button() == 1) TellaLiaUiClient.clickExtra(slot, event.button());
        // Returning true cancels the vanilla method and reports the event as handled.
        cir.setReturnValue(true);
    }
}
