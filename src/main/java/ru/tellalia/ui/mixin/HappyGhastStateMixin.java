/*
 * Adds a grounded flag to happy ghast render states by implementing HappyGhastGroundState. The
 * renderer sets the flag while extracting state and reads it when it picks a texture.
 */
package ru.tellalia.ui.mixin;

import net.minecraft.client.renderer.entity.state.HappyGhastRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import ru.tellalia.ui.HappyGhastGroundState;

@Mixin(HappyGhastRenderState.class)
public class HappyGhastStateMixin implements HappyGhastGroundState {
    @Unique private boolean tellalia$grounded;
    @Override public boolean tellalia$grounded() { return tellalia$grounded; }
    @Override public void tellalia$grounded(boolean value) { tellalia$grounded = value; }
}
