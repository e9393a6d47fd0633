// Stand-in for Minecraft's EquipmentAssetManager (not Mojang's code): the stand-in loads no assets.
package net.minecraft.client.resources.model;

public class EquipmentAssetManager {
}
