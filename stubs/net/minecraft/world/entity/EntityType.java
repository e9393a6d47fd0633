// Stand-in for Minecraft's EntityType (not Mojang's code): an entity's id and box size.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.happyghast.HappyGhast;
import net.minecraft.world.entity.player.Player;

public record EntityType<T extends Entity>(String id, float width, float height) {
    public static final EntityType<HappyGhast> HAPPY_GHAST = new EntityType<>("happy_ghast", 4.0F, 4.0F);
    public static final EntityType<Player> PLAYER = new EntityType<>("player", 0.6F, 1.8F);
}
