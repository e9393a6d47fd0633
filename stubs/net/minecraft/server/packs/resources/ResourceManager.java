// Stand-in for Minecraft's ResourceManager (not Mojang's code): looks into the resource pack
// folders added, the last added first.
package net.minecraft.server.packs.resources;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    private final List<Path> packs = new ArrayList<>();

    public void addPack(Path folder) {
        packs.addFirst(folder);
    }

    public Optional<Resource> getResource(Identifier id) {
        return packs.stream().map(pack -> pack.resolve("assets").resolve(id.namespace()).resolve(id.path()))
                .filter(Files::isRegularFile).findFirst().map(Resource::new);
    }
}
