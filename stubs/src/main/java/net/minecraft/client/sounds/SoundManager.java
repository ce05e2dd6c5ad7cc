// Stand-in for Minecraft's SoundManager: plays sound instances by reading their PCM streams each tick, with no audio device.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import javax.sound.sampled.AudioFormat;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundManager {
    private static final Logger LOG = LoggerFactory.getLogger("SoundManager");
    private final SoundBufferLibrary buffers = new SoundBufferLibrary();
    private final Map<SoundInstance, CompletableFuture<AudioStream>> playing = new ConcurrentHashMap<>();

    public void play(SoundInstance sound) {
        stop(sound);
        if (sound.resolve(this) != null) {
            playing.put(sound, sound.getStream(buffers, sound.getSound(), sound.isLooping()));
        }
    }

    public void stop(SoundInstance sound) {
        CompletableFuture<AudioStream> stream = playing.remove(sound);
        if (stream != null) {
            stream.thenAccept(s -> {
                try {
                    s.close();
                } catch (IOException e) {
                    LOG.warn("Closing sound {}: {}", sound.getLocation(), e.toString());
                }
            });
        }
    }

    public void stopAll() {
        playing.keySet().forEach(this::stop);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.containsKey(sound);
    }

    public void tick() {
        playing.forEach((sound, stream) -> {
            if (sound instanceof TickableSoundInstance t && !t.isStopped()) {
                t.tick();
            }
            if (sound instanceof TickableSoundInstance t && t.isStopped() || !read(sound, stream)) {
                stop(sound);
            }
        });
    }

    private static boolean read(SoundInstance sound, CompletableFuture<AudioStream> stream) {
        try {
            AudioStream s = stream.getNow(null);
            if (s == null) {
                return true;
            }
            AudioFormat f = s.getFormat();
            // Each tick reads one twentieth of a second of frames and throws it away; Minecraft
            // hands the data to an audio device instead. For example, a 44100 Hz format with
            // 4-byte frames reads 44100 × 4 ÷ 20 = 8820 bytes.
            return s.read((int) (f.getSampleRate() * f.getFrameSize() / 20)).hasRemaining();
        } catch (Exception e) {
            LOG.warn("Sound {} ended: {}", sound.getLocation(), e.toString());
            return false;
        }
    }
}
