// Stand-in for NeoForge's ModConfigSpec: integer settings with comments, defaults and ranges, read from a TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.List;

public class ModConfigSpec {
    private final List<IntValue> values;

    private ModConfigSpec(List<IntValue> values) {
        this.values = values;
    }

    /** Puts each missing or out-of-range value back to its default; true when something changed. */
    public boolean correct(CommentedConfig config) {
        boolean changed = false;
        for (IntValue v : values) {
            Object raw = config.get(v.path);
            if (!(raw instanceof Number n) || n.longValue() < v.min || n.longValue() > v.max) {
                config.set(v.path, v.defaultValue);
                changed = true;
            }
            if (!v.comment.equals(config.getComment(v.path))) {
                config.setComment(v.path, v.comment);
                changed = true;
            }
        }
        return changed;
    }

    public void bind(CommentedConfig config) {
        values.forEach(v -> v.config = config);
    }

    /**
     * This stub's builder defines only int settings, whereas NeoForge's builder also defines
     * booleans, strings, enums, lists and other number types.
     */
    public static class Builder {
        private final List<IntValue> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue value = new IntValue(path, defaultValue, min, max,
                    comment + "\nRange: " + min + " ~ " + max + "\nDefault: " + defaultValue);
            comment = "";
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class IntValue implements java.util.function.Supplier<Integer> {
        private final String path;
        private final int defaultValue;
        private final int min;
        private final int max;
        private final String comment;
        private CommentedConfig config;

        IntValue(String path, int defaultValue, int min, int max, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.comment = comment;
        }

        @Override
        public Integer get() {
            if (config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return config.<Number>get(path).intValue();
        }
    }
}
