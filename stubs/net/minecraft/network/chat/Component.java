// Stand-in for Minecraft's Component (not Mojang's code).
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
