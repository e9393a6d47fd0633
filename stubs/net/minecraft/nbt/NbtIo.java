// Stand-in for Minecraft's NbtIo (not Mojang's code): hands on to adventure-nbt.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;

import net.kyori.adventure.nbt.BinaryTagIO;

public final class NbtIo {
    public static CompoundTag readCompressed(InputStream input, NbtAccounter accounter) throws IOException {
        return new CompoundTag(BinaryTagIO.reader(accounter.quota()).read(input, BinaryTagIO.Compression.GZIP));
    }
}
