// Stand-in for Minecraft's RegistryFriendlyByteBuf (not Mojang's code): a Netty heap buffer.
package net.minecraft.network;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

public class RegistryFriendlyByteBuf extends UnpooledHeapByteBuf {
    /** A buffer holding these bytes, ready to be read or written on. */
    public RegistryFriendlyByteBuf(byte[] content) {
        super(UnpooledByteBufAllocator.DEFAULT, content, Integer.MAX_VALUE);
    }
}
