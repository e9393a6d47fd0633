/*
 * Covers two features: the grounded happy ghast texture and offline cape profiles. Ghast scripts
 * place a block and ghasts and collect texture lines. The cape tests compare profile and
 * preview-layer lines, or call OfflineCapeProfiles.supports directly.
 */
package ru.tellalia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import ru.tellalia.capes.OfflineCapeProfiles;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GhastAndCapesTest {
    private static final String GROUNDED = "texture tellalia:textures/entity/happy_ghast_grounded.png";
    private static final String VANILLA = "texture minecraft:textures/entity/ghast/happy_ghast.png";

    /**
     * Drops sent packets and INFO logs, so a script leaves only texture, profile and layer lines.
     */
    private static List<String> run(String... commands) {
        return StandInClient.run(commands).stream().filter(line -> !line.startsWith("send ") && !line.startsWith("INFO ")).toList();
    }

    /**
     * Name-based UUID of "OfflinePlayer:" plus the name, the id an offline-mode server gives that
     * player.
     */
    private static UUID offline(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void groundedGhastTakesThePacksTexture(@TempDir Path pack) throws IOException {
        // With no pack loaded, a ghast resting on the block keeps the vanilla texture.
        List<String> before = run("join", "block 0 64 0", "ghast 0.5 65.02 0.5");
        Path texture = pack.resolve("assets/tellalia/textures/entity/happy_ghast_grounded.png");
        Files.createDirectories(texture.getParent());
        // The file holds a single byte; the expected lines show only which texture id is chosen.
        Files.write(texture, new byte[] {1});
        // The block's top is at y 65, so ghasts 0.02 and 0.04 above it count as grounded and one
        // 0.2 above does not. At 3.5 there is no block, so the onground flag is needed. A baby
        // falls back to vanilla while no baby grounded texture exists.
        List<String> after = run("pack " + pack, "ghast 0.5 65.02 0.5", "ghast 0.5 65.04 0.5", "ghast 0.5 65.2 0.5", "ghast 3.5 65.02 3.5",
                "ghast 3.5 65.02 3.5 onground", "ghast 0.5 65.02 0.5 baby", "leave");
        assertEquals(List.of(VANILLA), before);
        assertEquals(List.of(GROUNDED, GROUNDED, VANILLA, VANILLA, GROUNDED, "texture minecraft:textures/entity/ghast/happy_ghast_baby.png"), after);
        Files.write(pack.resolve("assets/tellalia/textures/entity/happy_ghast_baby_grounded.png"), new byte[] {1});
        // Once the baby grounded file is added, a rejoin picks it up.
        assertEquals(List.of("texture tellalia:textures/entity/happy_ghast_baby_grounded.png"), run("join", "block 0 64 0", "ghast 0.5 65.02 0.5 baby", "leave"));
    }

    @Test
    void offlineProfilesHaveCapesAndThePreviewOneCapeLayer() {
        // Steve under Alex's offline id is refused, and each preview, wide or slim, carries one
        // cape layer.
        assertEquals(List.of("profile true", "profile false", "profile true", "layer CapeLayer", "layer CapeLayer"),
                run("profile Steve " + offline("Steve"), "profile Steve " + offline("Alex"), "profile Notch 069a79f4-44e9-4726-a5be-fca90e38aaf5",
                        "preview", "preview slim"));
    }

    @Test
    void offlineCheckRejectsOtherProfiles() {
        // Each is refused: a name with a space, a 17-character name, an id made from "steve"
        // behind the name "Steve", a null id, and a null profile.
        assertFalse(OfflineCapeProfiles.supports(new GameProfile(offline("Steve Jobs"), "Steve Jobs")));
        assertFalse(OfflineCapeProfiles.supports(new GameProfile(offline("A".repeat(17)), "A".repeat(17))));
        assertFalse(OfflineCapeProfiles.supports(new GameProfile(offline("steve"), "Steve")));
        assertFalse(OfflineCapeProfiles.supports(new GameProfile(null, "Steve")));
        assertFalse(OfflineCapeProfiles.supports(null));
    }
}
