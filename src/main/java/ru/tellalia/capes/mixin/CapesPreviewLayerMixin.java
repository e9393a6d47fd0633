/*
 * After the targeted placeholder renderer finishes its constructor, adds a cape layer to its
 * inherited layer list if none is there, so the preview entity can draw a cape. Every vanilla type
 * is reached by name through reflection. Any reflective failure is rethrown as an
 * IllegalStateException, which aborts construction of the renderer.
 */
package ru.tellalia.capes.mixin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "me.cael.capes.render.PlaceholderEntityRenderer", remap = false)
public abstract class CapesPreviewLayerMixin {
	@Inject(method = "<init>", at = @At("TAIL"), remap = false)
	private void tellalia$preservePreviewCape(@Coerce Object context, boolean slim, CallbackInfo result) {
		try {
			// The layers field is declared on LivingEntityRenderer, so it is looked up there and
			// then read from this, which at runtime is the target renderer.
			Field layersField = Class.forName("net.minecraft.client.renderer.entity.LivingEntityRenderer").getDeclaredField("layers");
			layersField.setAccessible(true);
			@SuppressWarnings("unchecked")
			List<Object> layers = (List<Object>) layersField.get(this);
			Class<?> capeLayerType = Class.forName("net.minecraft.client.renderer.entity.layers.CapeLayer");
			// Returning when any CapeLayer is already present stops a second layer from being
			// added, which would draw the cape twice.
			if (layers.stream().anyMatch(capeLayerType::isInstance)) {
				return;
			}

			Constructor<?> constructor = capeLayerType.getConstructor(
				Class.forName("net.minecraft.client.renderer.entity.RenderLayerParent"),
				Class.forName("net.minecraft.client.model.geom.EntityModelSet"),
				Class.forName("net.minecraft.client.resources.model.EquipmentAssetManager")
			);
			// The layer's parent is this renderer, and its model set and equipment assets come
			// from the constructor's context argument, taken as a coerced Object and called
			// reflectively.
			layers.add(constructor.newInstance(
				this,
				context.getClass().getMethod("getModelSet").invoke(context),
				context.getClass().getMethod("getEquipmentAssets").invoke(context)
			));
		} catch (ReflectiveOperationException error) {
			throw new IllegalStateException("Cannot restore Capes preview layer for Minecraft 26.1.2", error);
		}
	}
}
