// Stand-in for Minecraft's MutableComponent (not Mojang's code): text that is plain or bold; the
// stand-in renderer draws both in its one font.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private boolean bold;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        bold |= format == ChatFormatting.BOLD;
        return this;
    }

    public boolean isBold() {
        return bold;
    }

    @Override
    public String getString() {
        return text;
    }
}
