/*
 * Applies the same extra-slot click handling to recipe book screens, which declare their own
 * slotClicked. A pickup click on a slot reported as extra goes to clickExtraSlot, and any click on
 * such a slot is cancelled before the screen handles it.
 */
package ru.tellalia.ui.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.tellalia.ui.TellaLiaUiClient;

@Mixin(AbstractRecipeBookScreen.class)
public abstract class RecipeBookSlotMixin {
    @Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
    private void tellalia$extraSlotClicked(Slot slot, int slotId, int button, ContainerInput input, CallbackInfo ci) {
        // Slots not reported as extra fall through to the screen's own handling unchanged.
        if (!TellaLiaUiClient.isExtraSlot(slot)) return;
        if (input == ContainerInput.PICKUP) TellaLiaUiClient.clickExtraSlot(slot, button);
        ci.cancel();
    }
}
