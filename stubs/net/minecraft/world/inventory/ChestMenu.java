// Stand-in for Minecraft's ChestMenu (not Mojang's code): three rows of chest slots over the
// player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(Container chest, Container inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) addSlot(new Slot(chest, row * 9 + column, 8 + column * 18, 18 + row * 18));
        }
        addStandardInventorySlots(inventory, 8, 84);
    }
}
