// Stand-in for Minecraft's HappyGhastRenderState (not Mojang's code).
package net.minecraft.client.renderer.entity.state;

public class HappyGhastRenderState {
    public boolean isBaby;
}
