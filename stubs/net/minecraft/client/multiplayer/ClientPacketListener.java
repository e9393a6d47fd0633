// Stand-in for Minecraft's ClientPacketListener (not Mojang's code): the connection to the
// stand-in server and the channels that server accepts.
package net.minecraft.client.multiplayer;

import java.util.Set;

import net.minecraft.resources.Identifier;

public class ClientPacketListener {
    private final Set<Identifier> channels;

    public ClientPacketListener(Set<Identifier> channels) {
        this.channels = Set.copyOf(channels);
    }

    public boolean accepts(Identifier channel) {
        return channels.contains(channel);
    }
}
