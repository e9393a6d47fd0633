// Stand-in for Minecraft's RenderLayerParent (not Mojang's code).
package net.minecraft.client.renderer.entity;

public interface RenderLayerParent {
}
