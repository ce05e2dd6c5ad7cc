// Stand-in for Minecraft's Sound: one sound file entry with its volume, pitch and streaming settings.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.SampledFloat;

public class Sound {
    private final ResourceLocation location;
    private final SampledFloat volume;
    private final SampledFloat pitch;
    private final int weight;
    private final Type type;
    private final boolean stream;
    private final boolean preload;
    private final int attenuationDistance;

    public Sound(ResourceLocation location, SampledFloat volume, SampledFloat pitch, int weight, Type type,
                 boolean stream, boolean preload, int attenuationDistance) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
        this.weight = weight;
        this.type = type;
        this.stream = stream;
        this.preload = preload;
        this.attenuationDistance = attenuationDistance;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    public SampledFloat getVolume() {
        return volume;
    }

    public SampledFloat getPitch() {
        return pitch;
    }

    public boolean shouldStream() {
        return stream;
    }

    public int getAttenuationDistance() {
        return attenuationDistance;
    }

    public enum Type {
        /**
         * Only FILE exists here; Minecraft's Type also has SOUND_EVENT, for entries that point at
         * another sound event.
         */
        FILE
    }
}
