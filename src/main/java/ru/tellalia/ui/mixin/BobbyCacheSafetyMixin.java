/*
 * While FlightClientSafety has an active session, the value returned by the target config's
 * getUnloadDelaySecs is clamped to the range 0 to 5. The mixin is pseudo with require = 0, so
 * nothing fails when that class or method is absent.
 */
package ru.tellalia.ui.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.tellalia.ui.FlightClientSafety;

@Mixin(targets = "de.johni0702.minecraft.bobby.BobbyConfig", remap = false)
@Pseudo
abstract class BobbyCacheSafetyMixin {
    @Inject(method = "getUnloadDelaySecs", at = @At("RETURN"), cancellable = true, require = 0)
    private void tellalia$boundUnloadDelay(CallbackInfoReturnable<Integer> result) {
        if (FlightClientSafety.active()) result.setReturnValue(Math.clamp(result.getReturnValueI(), 0, 5));
    }
}
