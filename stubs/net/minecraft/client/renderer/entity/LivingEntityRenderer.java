// Stand-in for Minecraft's LivingEntityRenderer (not Mojang's code): its render layers.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class LivingEntityRenderer implements RenderLayerParent {
    public final List<Object> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context) {
    }
}
