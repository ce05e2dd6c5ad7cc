// Stand-in for Minecraft's Language: en_us translations read from every assets/<ns>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.Util;

public final class Language {
    private static Language instance;

    private final Map<String, String> storage = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            // Only en_us is ever loaded; Minecraft's client switches to the language the player
            // selects.
            Util.forEachResource("assets", "assets/[^/]+/lang/en_us\\.json", (name, in) -> {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    instance.storage.put(e.getKey(), e.getValue().getAsString().replaceAll("%(\\d+\\$)?[\\d.]*[df]", "%$1s"));
                }
            });
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return storage.getOrDefault(key, key);
    }
}
