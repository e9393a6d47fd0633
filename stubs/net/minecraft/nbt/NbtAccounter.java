// Stand-in for Minecraft's NbtAccounter (not Mojang's code): the byte quota of one read.
package net.minecraft.nbt;

public record NbtAccounter(long quota) {
    public static NbtAccounter defaultQuota() {
        return new NbtAccounter(104857600L);
    }
}
