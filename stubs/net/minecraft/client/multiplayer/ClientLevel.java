// Stand-in for Minecraft's ClientLevel (not Mojang's code).
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }
}
