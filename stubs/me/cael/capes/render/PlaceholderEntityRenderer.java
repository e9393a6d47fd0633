// Stand-in for the Capes mod's PlaceholderEntityRenderer (not that mod's code): the preview's
// player renderer, built with no cape layer.
package me.cael.capes.render;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

public class PlaceholderEntityRenderer extends LivingEntityRenderer {
    private final boolean slim;

    public PlaceholderEntityRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context);
        this.slim = slim;
    }
}
