// Stand-in for Minecraft's DataComponentType (not Mojang's code).
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;

public record DataComponentType<T>(Identifier id) {
    @Override
    public String toString() {
        return id.toString();
    }
}
