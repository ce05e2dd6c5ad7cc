// Stand-in for Minecraft's Style: the colour and format flags applied to a component.
package net.minecraft.network.chat;

import java.util.EnumSet;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(EnumSet.noneOf(ChatFormatting.class));

    final EnumSet<ChatFormatting> formats;

    Style(EnumSet<ChatFormatting> formats) {
        this.formats = formats;
    }

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) return EMPTY;
        EnumSet<ChatFormatting> set = EnumSet.copyOf(formats);
        if (format.isColor()) set.removeIf(ChatFormatting::isColor);
        set.add(format);
        return new Style(set);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && s.formats.equals(formats);
    }

    @Override
    public int hashCode() {
        return formats.hashCode();
    }

    @Override
    public String toString() {
        return "Style" + formats;
    }
}
