// Stand-in for Minecraft's NbtOps (not Mojang's code): reads adventure-nbt values.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.NumberBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    @Override
    public DataResult<Tag> get(Tag input, String key) {
        BinaryTag value = input.value() instanceof CompoundBinaryTag compound ? compound.get(key) : null;
        return value == null ? DataResult.error(() -> "No key " + key) : DataResult.success(() -> value);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input.value() instanceof StringBinaryTag text ? DataResult.success(text.value()) : DataResult.error(() -> "Not a string");
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        // Gives every number as a double, where Minecraft's NbtOps keeps the tag's own numeric
        // type, such as int or long.
        return input.value() instanceof NumberBinaryTag number ? DataResult.success(number.doubleValue()) : DataResult.error(() -> "Not a number");
    }
}
