// Stand-in for Minecraft's MutableComponent: the text, or translation key and args, plus a style; translated through Language.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    @Nullable final String text;
    @Nullable final String key;
    final Object[] args;
    Style style = Style.EMPTY;

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) style = style.applyFormat(format);
        return this;
    }

    @Override
    public String getString() {
        // A literal gives only its own text; Minecraft's getString also appends the text of any
        // siblings, which this stub cannot hold.
        if (key == null) return text;
        String template = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(template);
        int pos = 0;
        int next = 0;
        try {
            while (m.find(pos)) {
                out.append(plain(template.substring(pos, m.start())));
                if (m.group(0).equals("%%")) {
                    out.append('%');
                } else {
                    if (!"s".equals(m.group(2))) return template;
                    int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                    if (index < 0 || index >= args.length) return template;
                    out.append(args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]));
                }
                pos = m.end();
            }
            out.append(plain(template.substring(pos)));
        } catch (IllegalArgumentException e) {
            return template;
        }
        return out.toString();
    }

    private static String plain(String part) {
        if (part.indexOf('%') >= 0) throw new IllegalArgumentException(part);
        return part;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key)
                && Arrays.equals(c.args, args) && c.style.equals(style);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style);
    }

    @Override
    public String toString() {
        return key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
