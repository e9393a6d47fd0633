// Stand-in for Minecraft's EntityRendererProvider (not Mojang's code).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.resources.model.EquipmentAssetManager;

public interface EntityRendererProvider {
    class Context {
        /**
         * Created empty here; Minecraft's Context receives the game's loaded models.
         */
        private final EntityModelSet modelSet = new EntityModelSet();
        private final EquipmentAssetManager equipmentAssets = new EquipmentAssetManager();

        public EntityModelSet getModelSet() {
            return modelSet;
        }

        public EquipmentAssetManager getEquipmentAssets() {
            return equipmentAssets;
        }
    }
}
