/*
 * initialize must run once before any traffic, since it registers the gate payload type and codec
 * for both directions and installs the receiver. An incoming message is handled on the client
 * thread, where it is checked against a fixed shape. A valid one gets a reply built from the
 * challenge token and version lookups, sent back with the same payload type.
 */
package ru.tellalia.ui;

import java.nio.charset.StandardCharsets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Answers a server challenge on tellalia:client_gate with this client's installed mod versions.
 */
final class ClientAdmission {
    static void initialize() {
        // Both directions are registered because the server sends CHECK messages and the client
        // answers with ACK messages on the same type.
        PayloadTypeRegistry.clientboundPlay().register(Payload.TYPE, Payload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Payload.TYPE, Payload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(Payload.TYPE, (payload, context) -> context.client().execute(() -> {
            String message = payload.message();
            // Only CHECK| followed by exactly 32 lowercase hex characters is answered, and
            // anything else is dropped silently. CHECK| is six characters, so substring(6) yields
            // exactly the 32-character token.
            if (!message.matches("CHECK\\|[0-9a-f]{32}")) return;
            // Echo the challenge token back together with the installed mod versions
            String response = "ACK|" + message.substring(6) + "|1|" + version("fabric-api") + "|"
                    + version("plasmovoice") + "|" + version("tellalia-ui") + "|" + version("fabricloader") + "|"
                    + version("minecraft");
            ClientPlayNetworking.send(new Payload(response));
        }));
    }

    /**
     * Looks up the loaded mod by id and returns its readable version string, or the literal
     * missing when no mod with that id is loaded.
     */
    private static String version(String id) {
        return FabricLoader.getInstance().getModContainer(id)
                .map(m -> m.getMetadata().getVersion().getFriendlyString()).orElse("missing");
    }

    record Payload(String message) implements CustomPacketPayload {
        static final Type<Payload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tellalia", "client_gate"));
        /**
         * The codec writes raw UTF-8 bytes with no length prefix, so the decoder treats every
         * readable byte left in the buffer as the message.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC = StreamCodec.of(
                (b, p) -> b.writeBytes(p.message().getBytes(StandardCharsets.UTF_8)),
                b -> {
                    // A payload larger than 1024 bytes is rejected by throwing before the byte
                    // array is allocated.
                    if (b.readableBytes() > 1024) throw new IllegalArgumentException("Gate payload too large");
                    byte[] data = new byte[b.readableBytes()];
                    b.readBytes(data);
                    return new Payload(new String(data, StandardCharsets.UTF_8));
                });

        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
