// Stand-in for Minecraft's InventoryScreen (not Mojang's code).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractRecipeBookScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        // A literal English title, where Minecraft's uses a translation key.
        super(player.inventoryMenu, Component.literal("Crafting"));
    }
}
