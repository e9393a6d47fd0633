// Stand-in for Minecraft's FormattedText (not Mojang's code).
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
