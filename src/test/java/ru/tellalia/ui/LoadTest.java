/*
 * Boots the client and checks its wiring. Every mixin listed in the two mixin configs must appear
 * on one of the listed target classes. The client_gate channel must answer a well-formed CHECK and
 * drop the connection on an oversized one.
 */
package ru.tellalia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.johni0702.minecraft.bobby.BobbyConfig;
import me.cael.capes.render.PlaceholderEntityRenderer;
import me.cael.capes.util.UtilsKt;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.renderer.entity.HappyGhastRenderer;
import net.minecraft.client.renderer.entity.state.HappyGhastRenderState;
import net.minecraft.world.inventory.AbstractContainerMenu;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

class LoadTest {
    @AfterEach
    void leave() {
        StandInClient.run("leave");
    }

    @Test
    void everyMixinOfBothConfigsAppliesToItsTarget() throws Exception {
        // Called with no commands, only to bring the client up before the configs are read and the
        // targets audited.
        StandInClient.run();
        Set<String> expected = new HashSet<>();
        for (String name : List.of("tellalia-ui.mixins.json", "tellalia-capes.mixins.json")) {
            try (var reader = new InputStreamReader(getClass().getClassLoader().getResourceAsStream(name), StandardCharsets.UTF_8)) {
                JsonObject config = JsonParser.parseReader(reader).getAsJsonObject();
                // Each expected name is the config's package plus an entry from its client array,
                // the same form the targets record.
                config.getAsJsonArray("client").forEach(mixin -> expected.add(config.get("package").getAsString() + "." + mixin.getAsString()));
            }
        }
        // Force-loads every target; a mixin that cannot apply makes its target fail to load.
        MixinEnvironment.getCurrentEnvironment().audit();
        Set<String> applied = new HashSet<>();
        for (Class<?> target : List.of(AbstractContainerMenu.class, AbstractContainerScreen.class, AbstractRecipeBookScreen.class,
                HappyGhastRenderState.class, HappyGhastRenderer.class, BobbyConfig.class, PlaceholderEntityRenderer.class, UtilsKt.class)) {
            for (Method method : target.getDeclaredMethods()) {
                MixinMerged merged = method.getAnnotation(MixinMerged.class);
                // A merged method names the mixin that contributed it in its MixinMerged
                // annotation.
                if (merged != null) applied.add(merged.mixin());
            }
            // A mixin that only adds an interface leaves no merged method, so implemented
            // interface names are collected too; retainAll then drops the targets' unrelated
            // interfaces.
            for (Class<?> type : target.getInterfaces()) applied.add(type.getName());
        }
        applied.retainAll(expected);
        // Together the two configs list 11 mixins, and the equality below requires each of them to
        // be found on some target.
        assertEquals(11, expected.size());
        assertEquals(expected, applied);
    }

    @Test
    void gateChallengeIsAnsweredWithTheInstalledVersions() {
        // Only the first challenge gets an answer; the uppercase copy and the 31-character one get
        // no ACK.
        List<String> output = StandInClient.run("join tellalia:client_gate",
                "recv tellalia:client_gate CHECK|0123456789abcdef0123456789abcdef",
                "recv tellalia:client_gate CHECK|0123456789ABCDEF0123456789ABCDEF",
                "recv tellalia:client_gate CHECK|0123456789abcdef0123456789abcde");
        List<String> sent = output.stream().filter(line -> line.startsWith("send tellalia:client_gate")).toList();
        // The ACK echoes the challenge, then a number and the installed version fields, with
        // "missing" where a component is absent.
        assertEquals(List.of("send tellalia:client_gate ACK|0123456789abcdef0123456789abcdef|1|0.141.3+26.1.2|missing|1.0.0|0.18.4|26.1.2"), sent);
    }

    @Test
    void gatePayloadOverTheLimitEndsTheConnection() {
        List<String> output = StandInClient.run("join tellalia:client_gate",
                "recv tellalia:client_gate CHECK|" + "a".repeat(1019), "screen");
        assertTrue(output.contains("disconnected: tellalia:client_gate: Gate payload too large"), output::toString);
        assertTrue(output.stream().noneMatch(line -> line.startsWith("send tellalia:client_gate")));
        // After the disconnect, a further recv reports no connection instead of reaching the
        // handler.
        assertEquals(List.of("error recv: not connected"), StandInClient.run("recv tellalia:client_gate CHECK|x"));
    }
}
