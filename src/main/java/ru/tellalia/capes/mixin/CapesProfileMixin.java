/*
 * Widens the targeted utility's profile check. When isValidProfile returns false, the result
 * becomes true for profiles that OfflineCapeProfiles accepts, so offline players pass the check; a
 * true result is left unchanged.
 */
package ru.tellalia.capes.mixin;

import com.mojang.authlib.GameProfile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.tellalia.capes.OfflineCapeProfiles;

@Pseudo
@Mixin(targets = "me.cael.capes.util.UtilsKt", remap = false)
public abstract class CapesProfileMixin {
	@Inject(method = "isValidProfile", at = @At("RETURN"), cancellable = true, remap = false)
	private static void tellalia$offlineCapeLookup(GameProfile profile, CallbackInfoReturnable<Boolean> result) {
		if (!result.getReturnValueZ() && OfflineCapeProfiles.supports(profile)) {
			result.setReturnValue(true);
		}
	}
}
