/*
 * Render distance is capped by FlightRenderBudget from heap size, heap use and whether the player
 * is flying. A join on a suitable server starts a session, every 20th client tick calls update,
 * and disconnect ends it. A non-null budget marks an active session, which other code reads
 * through active. requested holds the distance the user wants and applied the one last set, so
 * user edits are kept. lastReduction stops the cap from rising again too soon.
 */
package ru.tellalia.ui;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

import org.slf4j.LoggerFactory;

/**
 * Limits render distance while on a server that accepts tellalia:progress_ui. On disconnect it
 * restores the distance the player asked for.
 */
public final class FlightClientSafety {
    private static FlightRenderBudget budget;
    private static int requested, applied, ticks;
    private static boolean notified;
    private static long lastReduction;
    public static boolean active() { return budget != null; }

    static void initialize() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> { if (ClientPlayNetworking.canSend(Identifier.fromNamespaceAndPath("tellalia", "progress_ui"))) begin(client); });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> end(client));
        ClientTickEvents.END_CLIENT_TICK.register(client -> { if (budget != null && client.player != null && ++ticks % 20 == 0) update(client); });
    }
    /**
     * lastReduction starts at -200 so that ticks - lastReduction is already 200 and the first
     * update may raise the distance at once.
     */
    static void begin(Minecraft client) { budget = new FlightRenderBudget(); requested = applied = client.options.renderDistance().get(); ticks = 0; lastReduction = -200; notified = false; update(client); }
    static void ensureActive(Minecraft client) { if (budget == null) begin(client); }
    static void update(Minecraft client) { if (budget == null) return;
        // A distance changed by the user since the last adjustment becomes the new requested value
        int current = client.options.renderDistance().get(); if (current != applied) requested = current;
        LocalPlayer p = client.player;
        // Flying means elytra gliding or riding a happy ghast.
        boolean flying = p != null && (p.isFallFlying() || p.getVehicle() != null && p.getVehicle().getType() == EntityType.HAPPY_GHAST);
        Runtime heap = Runtime.getRuntime();
        int cap = budget.limit(heap.maxMemory(), heap.totalMemory() - heap.freeMemory(), flying, ticks);
        // Example: with requested 16 and cap 10, target is 10, which is below a current 16, so
        // this tick becomes the last reduction.
        int target = Math.min(requested, cap); if (target < current) lastReduction = ticks;
        // Do not raise the distance again shortly after a reduction
        if (target > current && ticks - lastReduction < 200) target = current;
        if (current != target) { client.options.renderDistance().set(target); client.options.broadcastOptions();
            LoggerFactory.getLogger("TellaLiaUI").info("Render safety: distance {} -> {}, flying={}", current, target, flying);
            // The chat notice is sent at most once per session.
            if (!notified && p != null) { p.sendSystemMessage(Component.literal("Защита от нехватки памяти: дальность прорисовки ограничена для стабильной игры.")); notified = true; }
        }
        applied = target;
    }
    /**
     * The requested distance is restored only when the option still holds the value this class
     * last set, so a change the user made meanwhile is kept.
     */
    static void end(Minecraft client) { if (budget == null) return; int current = client.options.renderDistance().get(); budget = null; if (current == applied) client.options.renderDistance().set(requested); }
}
