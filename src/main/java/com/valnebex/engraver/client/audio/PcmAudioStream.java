package com.valnebex.engraver.client.audio;

import com.valnebex.engraver.audio.decode.Decoders;
import com.valnebex.engraver.audio.decode.PcmSource;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

import org.lwjgl.BufferUtils;

/**
 * Streams decoded audio as mono 16-bit PCM, starting at {@code startFrame}.
 * When looping, each cycle is padded with silence up to {@code periodFrames}
 * before the source is decoded again from the start.
 */
final class PcmAudioStream implements AudioStream {
    private static final int TMP_FRAMES = 4096;

    private final byte[] data;
    private PcmSource source;
    private final AudioFormat format;
    private final int channels;
    private final boolean loop;
    private final long periodFrames;
    private long cycleFrames;
    private final short[] tmp;
    private boolean done;

    PcmAudioStream(byte[] data, PcmSource source, long startFrame, boolean loop, long periodFrames) {
        this.data = data;
        this.source = source;
        this.channels = source.channels();
        this.format = new AudioFormat(source.sampleRate(), 16, 1, true, false);
        // A zero or negative period disables looping.
        this.loop = loop && periodFrames > 0;
        this.periodFrames = periodFrames;
        this.cycleFrames = startFrame;
        // Interleaved samples for up to TMP_FRAMES frames.
        this.tmp = new short[TMP_FRAMES * channels];
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public ByteBuffer read(int size) throws IOException {
        // Rounded down to an even size so only whole 16-bit samples are written. A request of 1
        // byte yields an empty buffer.
        ByteBuffer out = BufferUtils.createByteBuffer(size & ~1);
        while (out.remaining() >= 2 && !done) {
            // The output is mono, one short per frame, so frames are limited by remaining bytes /
            // 2 whatever the channel count, and when looping by the frames left in the period.
            int want = Math.min(TMP_FRAMES, out.remaining() / 2);
            if (loop) want = (int) Math.min(want, Math.max(0, periodFrames - cycleFrames));
            int n = source.read(tmp, want);
            if (n >= 0) {
                for (int i = 0; i < n; i++) {
                    int sum = 0;
                    int base = i * channels;
                    for (int c = 0; c < channels; c++) {
                        sum += tmp[base + c];
                    }
                    // Downmix by averaging the channels. The int sum cannot overflow a short.
                    out.putShort((short) (sum / channels));
                }
                cycleFrames += n;
                // A cycle is cut at periodFrames even if the source has more frames left.
                if (loop && cycleFrames >= periodFrames) {
                    restart();
                }
                continue;
            }
            if (!loop) {
                done = true;
                break;
            }
            // The source ended before the loop period; fill the rest of the
            // period with silence before restarting.
            long pad = periodFrames - cycleFrames;
            if (pad > 0) {
                int p = (int) Math.min(pad, out.remaining() / 2);
                for (int i = 0; i < p; i++) {
                    out.putShort((short) 0);
                }
                cycleFrames += p;
            } else {
                // The source ran to or past the period, so no padding is needed.
                restart();
            }
        }
        out.flip();
        return out;
    }

    private void restart() throws IOException {
        source.close();
        source = Decoders.open(data);
        cycleFrames = 0;
    }

    @Override
    public void close() {
        source.close();
    }

    static AudioStream empty() {
        AudioFormat format = new AudioFormat(44100, 16, 1, true, false);
        return new AudioStream() {
            @Override
            public AudioFormat getFormat() {
                return format;
            }

            @Override
            public ByteBuffer read(int size) {
                return BufferUtils.createByteBuffer(0);
            }

            @Override
            public void close() {
            }
        };
    }
}
