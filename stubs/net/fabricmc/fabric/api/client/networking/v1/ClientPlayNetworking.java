// Stand-in for Fabric API's ClientPlayNetworking (not Fabric's code): receivers by channel;
// sending encodes with the serverbound codec and prints what goes to the stand-in server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return canSend(type.id());
    }

    public static boolean canSend(Identifier channel) {
        var connection = Minecraft.getInstance().getConnection();
        return connection != null && connection.accepts(channel);
    }

    /**
     * Prints the channel and the encoded bytes as UTF-8 text instead of handing the packet to a
     * connection as Fabric API does.
     */
    public static void send(CustomPacketPayload payload) {
        if (Minecraft.getInstance().getConnection() == null) throw new IllegalStateException("Cannot send packets when not in game!");
        Identifier channel = payload.type().id();
        var codec = PayloadTypeRegistry.serverboundPlay().codec(channel);
        if (codec == null) throw new IllegalArgumentException("Payload type not registered: " + channel);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(new byte[0]);
        codec.encode(buffer, payload);
        System.out.println("send " + channel + " " + buffer.toString(StandardCharsets.UTF_8));
    }

    /** Hands a payload that the clientbound codec decoded to the channel's receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload, Minecraft client) {
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(payload, () -> client);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        Minecraft client();
    }
}
