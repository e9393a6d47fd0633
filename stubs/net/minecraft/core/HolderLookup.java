// Stand-in for Minecraft's HolderLookup (not Mojang's code).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
