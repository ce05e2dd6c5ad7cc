// Stand-in for Minecraft's GuiGraphics: a non-rendering canvas that keeps the strings drawn; blit and fill draw nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    public final List<String> drawnStrings = new ArrayList<>();

    /**
     * Position, colour and shadow are ignored and only the text is kept, yet the returned end x
     * advances as the real method's does.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        drawnStrings.add(text);
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        StringBuilder sb = new StringBuilder();
        text.accept((i, style, cp) -> {
            sb.appendCodePoint(cp);
            return true;
        });
        return drawString(font, sb.toString(), x, y, color, shadow);
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }
}
