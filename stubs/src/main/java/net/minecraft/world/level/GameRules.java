// Stand-in for Minecraft's GameRules: a world's rule values, keyed by rule.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final List<Key<?>> KEYS = new ArrayList<>();
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = bool("doMobSpawning", true);
    public static final Key<BooleanValue> RULE_DAYLIGHT = bool("doDaylightCycle", true);
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = bool("doWeatherCycle", true);
    private final Map<Key<?>, Object> rules = new HashMap<>();

    public GameRules() {
        for (Key<?> key : KEYS) rules.put(key, key.factory.get());
    }

    private static Key<BooleanValue> bool(String id, boolean value) {
        Key<BooleanValue> key = new Key<>(id, () -> new BooleanValue(value));
        KEYS.add(key);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T> T getRule(Key<T> key) {
        return (T) rules.get(key);
    }

    public static final class Key<T> {
        private final String id;
        private final Supplier<T> factory;

        Key(String id, Supplier<T> factory) {
            this.id = id;
            this.factory = factory;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        /**
         * The server is ignored and no change callback runs, which Minecraft's calls with the
         * server.
         */
        public void set(boolean value, @Nullable MinecraftServer server) {
            this.value = value;
        }
    }
}
