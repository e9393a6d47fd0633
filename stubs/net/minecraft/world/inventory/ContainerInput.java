// Stand-in for Minecraft's ContainerInput (not Mojang's code): the click kinds the stand-in makes.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP,
    SWAP,
    THROW
}
