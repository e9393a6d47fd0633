// Stand-in for Minecraft's TextureAtlasSprite (not Mojang's code): the stand-in has no textures.
package net.minecraft.client.renderer.texture;

import net.minecraft.client.resources.model.sprite.SpriteId;

public record TextureAtlasSprite(SpriteId id) {
}
