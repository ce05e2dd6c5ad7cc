// Stand-in for Minecraft's Font: measures and wraps text with a fixed 6-pixel glyph width.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /**
     * Every character counts as six pixels here, format codes included, while the real font
     * measures each glyph.
     */
    private static final int GLYPH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * GLYPH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int max = Math.max(1, maxWidth / GLYPH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            String rest = para;
            while (rest.length() > max) {
                int cut = rest.lastIndexOf(' ', max);
                if (cut <= 0) cut = max;
                // Lines lose the text's styles here; the real split keeps them.
                lines.add(FormattedCharSequence.forward(rest.substring(0, cut), Style.EMPTY));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(FormattedCharSequence.forward(rest, Style.EMPTY));
        }
        return lines;
    }
}
