// Stand-in for Minecraft's RegistryAccess (not Mojang's code): the stand-in's items live in
// BuiltInRegistries, so a level's registries add nothing to them.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
