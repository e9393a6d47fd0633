/*
 * Stops container screens from processing a click on a slot that TellaLiaUiClient reports as
 * extra. Pickup clicks are routed to clickExtraSlot, and any other click type on such a slot is
 * dropped.
 */
package ru.tellalia.ui.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.tellalia.ui.TellaLiaUiClient;

@Mixin(AbstractContainerScreen.class)
public abstract class ContainerSlotMixin {
    @Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
    private void tellalia$extraSlotClicked(Slot slot, int slotId, int button, ContainerInput input, CallbackInfo ci) {
        if (!TellaLiaUiClient.isExtraSlot(slot)) return;
        if (input == ContainerInput.PICKUP) TellaLiaUiClient.clickExtraSlot(slot, button);
        // Cancelling means the click never reaches the screen's normal slot handling.
        ci.cancel();
    }
}
