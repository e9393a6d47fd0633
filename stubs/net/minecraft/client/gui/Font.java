// Stand-in for Minecraft's Font (not Mojang's code): 6 px a character, 7 in bold as in the game, 9 px a line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHARACTER_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * CHARACTER_WIDTH;
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.clamp(maxWidth / CHARACTER_WIDTH, 0, text.length()));
    }

    /** Wraps at spaces, breaks words longer than a line, and starts a new line at each \n. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int max = Math.max(1, maxWidth / (text instanceof MutableComponent component && component.isBold() ? CHARACTER_WIDTH + 1 : CHARACTER_WIDTH));
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                if (!line.isEmpty() && line.length() + 1 + word.length() <= max) {
                    line += " " + word;
                    continue;
                }
                if (!line.isEmpty()) lines.add(sequence(line));
                for (; word.length() > max; word = word.substring(max)) lines.add(sequence(word.substring(0, max)));
                line = word;
            }
            lines.add(sequence(line));
        }
        return lines;
    }

    private static FormattedCharSequence sequence(String line) {
        return () -> line;
    }
}
