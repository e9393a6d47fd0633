// Stand-in for Minecraft's FormattedCharSequence (not Mojang's code): one laid-out line of text.
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();
}
