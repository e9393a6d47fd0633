// Stand-in for Minecraft's HappyGhast (not Mojang's code).
package net.minecraft.world.entity.animal.happyghast;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class HappyGhast extends Entity {
    private boolean baby;

    public HappyGhast(Level level) {
        super(EntityType.HAPPY_GHAST, level);
    }

    public boolean isBaby() {
        return baby;
    }

    /**
     * A plain flag; Minecraft derives it from age.
     */
    public void setBaby(boolean baby) {
        this.baby = baby;
    }
}
