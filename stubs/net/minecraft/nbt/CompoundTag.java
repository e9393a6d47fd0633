// Stand-in for Minecraft's CompoundTag (not Mojang's code): wraps adventure-nbt's compound.
package net.minecraft.nbt;

import net.kyori.adventure.nbt.CompoundBinaryTag;

public record CompoundTag(CompoundBinaryTag value) implements Tag {
}
