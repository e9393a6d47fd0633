/*
 * Exposes a container screen's left and top position and its image height through mixin accessors,
 * so code outside the screen can place and hit-test extra slots.
 */
package ru.tellalia.ui.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class) public interface AbstractContainerScreenAccessor { @Accessor("leftPos") int tellalia$getLeftPos(); @Accessor("imageHeight") int tellalia$getImageHeight(); @Accessor("topPos") int tellalia$getTopPos(); }
