/*
 * Plays an engraved disc's audio as a positional record sound at the centre of a block, fed from
 * decoded PCM instead of a sound resource. resolve builds a streaming Sound entry, so the sound
 * engine asks getStream for data. getStream fetches the audio bytes from ClientAudioCache by hash
 * on a background executor, decodes them, and skips ahead to match how long the disc has already
 * been playing. The volatile failed, streamStarted and bytesStreamed fields are written on that
 * stream thread and read through the accessors. tick does nothing, so the sound only ends through
 * stopNow or the engine.
 */
package com.valnebex.engraver.client.audio;

import com.valnebex.engraver.Engraver;
import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.audio.decode.Decoders;
import com.valnebex.engraver.audio.decode.PcmSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;

import net.minecraft.Util;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.valueproviders.ConstantFloat;

public final class EngravedSoundInstance extends AbstractTickableSoundInstance {
    private final AudioInfo audio;
    private final long startGameTime;
    private final long createdGameTime;
    /**
     * Wall-clock creation time, so elapsedTicks can add the real time that passes between
     * construction and the stream request.
     */
    private final long createdNanos = System.nanoTime();
    private final boolean loop;
    private final int range;

    private volatile boolean failed;
    private volatile boolean streamStarted;
    private volatile long bytesStreamed;

    public EngravedSoundInstance(AudioInfo audio, BlockPos pos, long startGameTime, long nowGameTime,
                                 boolean loop, float volume, int range) {
        super(ModContent.ENGRAVED_DISC_SOUND.get(), SoundSource.RECORDS, SoundInstance.createUnseededRandom());
        this.audio = audio;
        this.startGameTime = startGameTime;
        this.createdGameTime = nowGameTime;
        this.loop = loop;
        this.range = range;
        this.volume = volume;
        this.x = pos.getX() + 0.5D;
        this.y = pos.getY() + 0.5D;
        this.z = pos.getZ() + 0.5D;
        this.attenuation = Attenuation.LINEAR;
        // Engine-level looping stays off; when loop is set, PcmAudioStream repeats the audio
        // itself, padded to the disc length.
        this.looping = false;
        this.relative = false;
    }

    public AudioInfo audio() {
        return audio;
    }

    public boolean failed() {
        return failed;
    }

    public boolean streamStarted() {
        return streamStarted;
    }

    public long bytesStreamed() {
        return bytesStreamed;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void stopNow() {
        stop();
    }

    @Override
    public void tick() {
    }

    @Override
    public boolean canStartSilent() {
        // Start and keep the sound even while it is inaudible.
        return true;
    }

    @Override
    public WeighedSoundEvents resolve(SoundManager manager) {
        // Marked as a stream, so the engine calls getStream rather than loading a whole buffer;
        // range becomes the attenuation distance.
        this.sound = new Sound(this.getLocation(), ConstantFloat.of(1.0f), ConstantFloat.of(1.0f), 1,
                Sound.Type.FILE, true, false, this.range);
        return new WeighedSoundEvents(this.getLocation(), null);
    }

    private double elapsedTicks() {
        // Game ticks between the disc start and creation, plus real time since creation at 50 ms
        // per tick; for example, start 100, created 160, 0.5 s later gives 60 + 10 = 70 ticks.
        return (createdGameTime - startGameTime)
                + (System.nanoTime() - createdNanos) / 50_000_000.0;
    }

    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary buffers, Sound sound, boolean looping) {
        // Runs on the background executor whether the cache lookup succeeded or not; every failure
        // path still returns a stream (an empty one) and sets failed.
        return ClientAudioCache.get(audio.hash()).handleAsync((data, error) -> {
            if (error != null) {
                failed = true;
                Engraver.LOG.warn("Can't play \"{}\": {}", audio.title(), error.getMessage());
                return PcmAudioStream.empty();
            }
            PcmSource source = null;
            try {
                source = Decoders.open(data);
                int rate = source.sampleRate();
                // Loop length in sample frames, multiplied as a long before dividing; 2400 ticks
                // at 44100 Hz gives 2400 * 44100 / 20 = 5,292,000.
                long period = (long) audio.lengthTicks() * rate / 20;
                double ticks = elapsedTicks();
                if (loop && audio.lengthTicks() > 0) {
                    // Wraps the elapsed time into the current cycle; with a length of 200 and 450
                    // elapsed ticks, playback starts 50 ticks in.
                    ticks %= audio.lengthTicks();
                }
                if (!loop && ticks >= audio.lengthTicks()) {
                    // The source is not handed to any stream here, so it is closed before
                    // returning.
                    source.close();
                    return PcmAudioStream.empty();
                }
                // Negative elapsed time (a start in the future) is clamped to zero; 50 ticks at
                // 48000 Hz skips 2.5 s, or 120000 frames.
                long skip = (long) (Math.max(0.0, ticks) / 20.0 * rate);
                // Skipping takes time itself; if it took more than 20 ms,
                // skip ahead by that time as well.
                long t0 = System.nanoTime();
                long skipped = source.skip(skip);
                long extra = (System.nanoTime() - t0) * rate / 1_000_000_000L;
                // rate / 50 is 20 ms of frames, 882 at 44100 Hz.
                if (extra > rate / 50) {
                    skipped += source.skip(extra);
                }
                streamStarted = true;
                // The frames actually skipped become the stream's starting cycle position, so loop
                // padding is measured from where decoding really is.
                AudioStream stream = new PcmAudioStream(data, source, skipped, loop, period);
                return new CountingStream(stream);
            } catch (Exception e) {
                // source is still null if Decoders.open threw; otherwise it is closed so the
                // decoder is not left open.
                if (source != null) source.close();
                failed = true;
                Engraver.LOG.warn("Can't play \"{}\": {}", audio.title(), e.toString());
                return PcmAudioStream.empty();
            }
        }, Util.backgroundExecutor());
    }

    /**
     * Wraps the real stream and adds the remaining bytes of each returned buffer to bytesStreamed
     * before the engine consumes it.
     */
    private final class CountingStream implements AudioStream {
        private final AudioStream inner;

        CountingStream(AudioStream inner) {
            this.inner = inner;
        }

        @Override
        public AudioFormat getFormat() {
            return inner.getFormat();
        }

        @Override
        public ByteBuffer read(int size) throws IOException {
            ByteBuffer b = inner.read(size);
            bytesStreamed += b.remaining();
            return b;
        }

        @Override
        public void close() throws IOException {
            inner.close();
        }
    }
}
