// Stand-in for Minecraft's CapeLayer (not Mojang's code).
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.resources.model.EquipmentAssetManager;

/**
 * Only stores its arguments; Minecraft's cape layer draws player capes.
 */
public class CapeLayer {
    private final RenderLayerParent parent;
    private final EntityModelSet models;
    private final EquipmentAssetManager equipmentAssets;

    public CapeLayer(RenderLayerParent parent, EntityModelSet models, EquipmentAssetManager equipmentAssets) {
        this.parent = parent;
        this.models = models;
        this.equipmentAssets = equipmentAssets;
    }
}
