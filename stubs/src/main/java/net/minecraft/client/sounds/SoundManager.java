// Stand-in for Minecraft's SoundManager: plays and stops sound instances.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
        throw new UnsupportedOperationException("stand-in: sound playback");
    }

    public void stop(SoundInstance sound) {
        throw new UnsupportedOperationException("stand-in: sound playback");
    }

    public boolean isActive(SoundInstance sound) {
        throw new UnsupportedOperationException("stand-in: sound playback");
    }
}
