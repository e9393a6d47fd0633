// Stand-in for Minecraft's ItemStack (not Mojang's code): an item, a count and its components.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    /** Reads {id, count}, as the item stack codec does; count defaults to 1. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            // Reads no components; Minecraft's codec decodes them as well.
            Optional<String> id = ops.get(input, "id").result().flatMap(value -> ops.getStringValue(value).result());
            int count = ops.get(input, "count").result().flatMap(value -> ops.getNumberValue(value).result()).map(Number::intValue).orElse(1);
            Optional<Item> item = id.flatMap(key -> BuiltInRegistries.ITEM.getOptional(Identifier.parse(key)));
            return item.map(value -> DataResult.success(new ItemStack(value, count))).orElseGet(() -> DataResult.error(() -> "Unknown item " + id.orElse("(none)")));
        }
    };
    private final Item item;
    /**
     * Final in this stub, unlike Minecraft's stack, whose count changes through grow and shrink.
     */
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) components.put(type, value);
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(getItem()) + " " + getCount() + (components.isEmpty() ? "" : " " + components);
    }
}
