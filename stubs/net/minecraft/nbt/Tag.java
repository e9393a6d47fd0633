// Stand-in for Minecraft's Tag (not Mojang's code): an NBT value read by adventure-nbt.
package net.minecraft.nbt;

import net.kyori.adventure.nbt.BinaryTag;

public interface Tag {
    BinaryTag value();
}
