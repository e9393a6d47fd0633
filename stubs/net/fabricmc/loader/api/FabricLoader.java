// Stand-in for Fabric Loader's FabricLoader (not Fabric's code): knows every fabric.mod.json on
// the class path and the ids of the stand-ins themselves.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    /** The versions the stand-ins declare for the mods they stand in for. */
    private static final Map<String, String> STAND_INS = Map.of("minecraft", "26.1.2", "fabricloader", "0.18.4", "fabric-api", "0.141.3+26.1.2");
    private List<JsonObject> mods;

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Every fabric.mod.json on the class path. */
    public synchronized List<JsonObject> mods() {
        if (mods == null) {
            List<JsonObject> found = new ArrayList<>();
            try {
                for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                    try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        found.add(JsonParser.parseReader(reader).getAsJsonObject());
                    }
                }
            } catch (IOException error) {
                throw new IllegalStateException("Cannot read fabric.mod.json", error);
            }
            mods = found;
        }
        return mods;
    }

    public Optional<ModContainer> getModContainer(String id) {
        // Unlike Fabric, which looks up loaded mods, this stub gives fixed versions for three ids
        // unless a fabric.mod.json on the class path declares that id, and the last matching file
        // wins.
        String version = STAND_INS.get(id);
        for (JsonObject mod : mods()) {
            if (mod.get("id").getAsString().equals(id)) version = mod.get("version").getAsString();
        }
        if (version == null) return Optional.empty();
        String friendly = version;
        Version v = () -> friendly;
        ModMetadata metadata = () -> v;
        return Optional.of(() -> metadata);
    }
}
