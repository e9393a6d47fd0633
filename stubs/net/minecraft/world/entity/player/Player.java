// Stand-in for Minecraft's Player (not Mojang's code): health, hurt time, gliding, and the
// player's inventory and open menu.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    public int hurtTime;
    private float health = 20;
    private boolean fallFlying;
    /**
     * 36 slots, without the armor and offhand slots of Minecraft's player inventory.
     */
    public final SimpleContainer inventory = new SimpleContainer(36);
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;

    public Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public void startFallFlying() {
        fallFlying = true;
    }

    public void stopFallFlying() {
        fallFlying = false;
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }
}
