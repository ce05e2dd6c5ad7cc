// Stand-in for Minecraft's Options: per-category sound volumes, full by default.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.sounds.SoundSource;

public class Options {
    private final Map<SoundSource, Float> volumes = new HashMap<>();

    public float getSoundSourceVolume(SoundSource source) {
        return volumes.getOrDefault(source, 1.0F);
    }
}
