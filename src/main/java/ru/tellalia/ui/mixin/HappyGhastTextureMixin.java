/*
 * Gives a happy ghast a separate texture while it rests on something. After the renderer fills the
 * render state, ground contact is checked and stored on the state through HappyGhastGroundState.
 * When the texture is chosen later, a grounded state switches to a tellalia texture, but only if
 * that resource exists.
 */
package ru.tellalia.ui.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.HappyGhastRenderer;
import net.minecraft.client.renderer.entity.state.HappyGhastRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.happyghast.HappyGhast;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.tellalia.ui.HappyGhastGroundState;

@Mixin(HappyGhastRenderer.class)
public class HappyGhastTextureMixin {
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/animal/happyghast/HappyGhast;Lnet/minecraft/client/renderer/entity/state/HappyGhastRenderState;F)V", at = @At("TAIL"))
    private void tellalia$ground(HappyGhast entity, HappyGhastRenderState state, float delta, CallbackInfo ci) {
        boolean grounded = entity.onGround();
        if (!grounded) {
            // Treat the ghast as grounded when it rests just on top of a block's collision shape
            BlockPos support = BlockPos.containing(entity.getX(), entity.getBoundingBox().minY - 0.05, entity.getZ());
            VoxelShape shape = entity.level().getBlockState(support).getCollisionShape(entity.level(), support);
            // The block must have a non-empty collision shape whose top lies within 0.1 of the box
            // bottom. For example, minY 64.0 over a full block at y 63 gives 63 + 1.0 - 64.0 = 0,
            // which counts as grounded.
            grounded = !shape.isEmpty() && Math.abs(support.getY() + shape.max(Direction.Axis.Y) - entity.getBoundingBox().minY) < 0.1;
        }
        ((HappyGhastGroundState)state).tellalia$grounded(grounded);
    }

    @Inject(method = "getTextureLocation(Lnet/minecraft/client/renderer/entity/state/HappyGhastRenderState;)Lnet/minecraft/resources/Identifier;", at = @At("HEAD"), cancellable = true)
    private void tellalia$texture(HappyGhastRenderState state, CallbackInfoReturnable<Identifier> cir) {
        if (!((HappyGhastGroundState)state).tellalia$grounded()) return;
        // Baby and adult ghasts use different texture paths.
        Identifier texture = Identifier.fromNamespaceAndPath("tellalia", "textures/entity/" + (state.isBaby ? "happy_ghast_baby_grounded" : "happy_ghast_grounded") + ".png");
        // When the resource is missing, the vanilla texture is used.
        if (Minecraft.getInstance().getResourceManager().getResource(texture).isPresent()) cir.setReturnValue(texture);
    }
}
