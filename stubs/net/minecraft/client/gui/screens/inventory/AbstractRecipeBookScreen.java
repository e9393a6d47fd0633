// Stand-in for Minecraft's AbstractRecipeBookScreen (not Mojang's code): the stand-in has no
// recipe book, so its own slotClicked only goes on to the container screen's.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractRecipeBookScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    protected AbstractRecipeBookScreen(T menu, Component title) {
        super(menu, title);
    }

    @Override
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        super.slotClicked(slot, slotId, button, input);
    }
}
