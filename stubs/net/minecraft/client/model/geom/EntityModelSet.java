// Stand-in for Minecraft's EntityModelSet (not Mojang's code): the stand-in renders no models.
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
