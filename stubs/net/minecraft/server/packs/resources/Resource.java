// Stand-in for Minecraft's Resource (not Mojang's code): a file in a resource pack.
package net.minecraft.server.packs.resources;

import java.nio.file.Path;

public record Resource(Path path) {
}
