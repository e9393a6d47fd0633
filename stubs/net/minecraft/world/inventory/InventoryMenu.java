// Stand-in for Minecraft's InventoryMenu (not Mojang's code): the player's own slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Container inventory) {
        addStandardInventorySlots(inventory, 8, 84);
    }
}
