// Stand-in for Minecraft's HappyGhastRenderer (not Mojang's code): fills the render state and
// picks the vanilla texture.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.HappyGhastRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.happyghast.HappyGhast;

public class HappyGhastRenderer {
    private static final Identifier GHAST_LOCATION = Identifier.withDefaultNamespace("textures/entity/ghast/happy_ghast.png");
    private static final Identifier GHAST_BABY_LOCATION = Identifier.withDefaultNamespace("textures/entity/ghast/happy_ghast_baby.png");

    public HappyGhastRenderState createRenderState() {
        return new HappyGhastRenderState();
    }

    public void extractRenderState(HappyGhast ghast, HappyGhastRenderState state, float partialTick) {
        // Copies only the baby flag; Minecraft's renderer also fills the rest of the mob's render
        // state.
        state.isBaby = ghast.isBaby();
    }

    public Identifier getTextureLocation(HappyGhastRenderState state) {
        return state.isBaby ? GHAST_BABY_LOCATION : GHAST_LOCATION;
    }
}
