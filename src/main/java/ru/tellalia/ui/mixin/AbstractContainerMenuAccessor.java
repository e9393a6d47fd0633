/*
 * Exposes the container menu's addSlot method through a mixin invoker, so slots can be added to an
 * existing menu from outside.
 */
package ru.tellalia.ui.mixin;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(AbstractContainerMenu.class) public interface AbstractContainerMenuAccessor { @Invoker("addSlot") Slot tellalia$addSlot(Slot slot); }
