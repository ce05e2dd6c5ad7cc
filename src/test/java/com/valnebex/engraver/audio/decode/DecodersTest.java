/*
 * Decodes audio test files read from a directory. The directory comes from the engraver.testaudio
 * system property and defaults to "testaudio". For MP3, OGG, WAV and FLAC, the tests check that
 * probe reports the format, rate, channel count and length, and that a full decode agrees with it.
 * They also check that skip lands on the exact frame, that every WAV sample encoding maps to
 * 16-bit values, and that bad input fails with the decoders' own messages. wav() builds minimal
 * mono files in memory for the WAV cases.
 */
package com.valnebex.engraver.audio.decode;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Job 6: every format decodes and probes from the test files; bad data fails with the decoders' messages. */
public class DecodersTest {
    static byte[] testFile(String name) throws IOException {
        return Files.readAllBytes(Path.of(System.getProperty("engraver.testaudio", "testaudio"), name));
    }

    private static short[] decodeAll(PcmSource src) throws IOException {
        short[] all = new short[0];
        short[] buf = new short[1000 * src.channels()];
        int total = 0;
        // Each read takes up to 1000 frames and a negative return ends the loop. total counts
        // samples, which is frames times channels. For example, stereo reads of 1000, 1000 and 300
        // frames give 4600 samples.
        for (int n; (n = src.read(buf, 1000)) >= 0; total += n * src.channels()) {
            // The array grows by exactly the new samples each pass, so its final length equals the
            // total decoded.
            all = Arrays.copyOf(all, total + n * src.channels());
            System.arraycopy(buf, 0, all, total, n * src.channels());
        }
        return all;
    }

    @Test
    void probesAndDecodesEachFormat() throws IOException {
        Object[][] files = {
            {"excerpt.mp3", AudioSniffer.Format.MP3, 44100, 1},
            {"cat.ogg", AudioSniffer.Format.OGG, 22050, 2},
            {"stereo16.wav", AudioSniffer.Format.WAV, 22050, 2},
            {"flac16.flac", AudioSniffer.Format.FLAC, 44100, 1},
        };
        for (Object[] f : files) {
            byte[] data = testFile((String) f[0]);
            Decoders.Probe probe = Decoders.probe(data);
            assertEquals(f[1], probe.format(), (String) f[0]);
            assertEquals(f[2], probe.sampleRate(), (String) f[0]);
            assertEquals(f[3], probe.channels(), (String) f[0]);
            // Every test file lasts about 3 seconds, within a tolerance of 0.1 s.
            assertEquals(3.0, probe.seconds(), 0.1, (String) f[0]);
            try (PcmSource src = Decoders.open(data)) {
                short[] pcm = decodeAll(src);
                // The decoded frame count may differ from the probed length by up to 1200 frames,
                // which is about 27 ms at 44100 Hz.
                assertEquals(probe.lengthFrames(), pcm.length / probe.channels(), 1200, (String) f[0]);
                // A peak above 8000 out of 32767 shows that the decode yielded real signal and not
                // all zeros.
                assertTrue(Arrays.stream(toInts(pcm)).map(Math::abs).max().orElse(0) > 8000, f[0] + " is not silent");
            }
        }
    }

    private static int[] toInts(short[] s) {
        int[] out = new int[s.length];
        for (int i = 0; i < s.length; i++) out[i] = s[i];
        return out;
    }

    @Test
    void skipLandsOnTheRightFrame() throws IOException {
        for (String name : new String[] {"cat.ogg", "stereo16.wav", "flac16.flac"}) {
            byte[] data = testFile(name);
            short[] all;
            try (PcmSource src = Decoders.open(data)) {
                all = decodeAll(src);
            }
            try (PcmSource src = Decoders.open(data)) {
                int ch = src.channels();
                // skip returns the number of frames skipped. The next 500 frames must then equal
                // samples 30000*ch to 30500*ch of the full decode.
                assertEquals(30000, src.skip(30000), name);
                short[] after = new short[500 * ch];
                assertEquals(500, src.read(after, 500), name);
                assertArrayEquals(Arrays.copyOfRange(all, 30000 * ch, 30500 * ch), after, name);
            }
        }
        try (PcmSource src = Decoders.open(testFile("excerpt.mp3"))) {
            // 44100 frames is one second at the MP3's probed rate.
            assertEquals(44100, src.skip(44100));
        }
    }

    /** A mono WAV of the given format code and sample size holding the given sample bytes. */
    public static byte[] wav(int format, int bits, byte[] samples) {
        // The header is 44 bytes: 12 for RIFF/WAVE, 24 for the fmt chunk and 8 for the data
        // chunk's id and size. The RIFF size is 36 plus the data length, which is the file length
        // minus 8.
        ByteBuffer b = ByteBuffer.allocate(44 + samples.length).order(ByteOrder.LITTLE_ENDIAN);
        // The fmt chunk declares mono at 8000 Hz, a byte rate of 8000 * bits / 8 and a block align
        // of bits / 8. With 16 bits these are 16000 and 2.
        b.put("RIFF".getBytes()).putInt(36 + samples.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) format).putShort((short) 1).putInt(8000).putInt(8000 * bits / 8)
                .putShort((short) (bits / 8)).putShort((short) bits).put("data".getBytes()).putInt(samples.length).put(samples);
        return b.array();
    }

    private static short[] decodeWav(int format, int bits, ByteBuffer samples) throws IOException {
        // Only the bytes up to the buffer's position become samples. The shared buffer can
        // therefore be cleared and refilled for each case without earlier bytes leaking in.
        try (PcmSource src = Decoders.open(wav(format, bits, Arrays.copyOf(samples.array(), samples.position())))) {
            return decodeAll(src);
        }
    }

    @Test
    void wavSampleFormatsBecome16Bit() throws IOException {
        ByteBuffer b = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        // 8-bit samples are unsigned around 128: 0 gives -32768, 128 gives 0, and 255 gives (255 -
        // 128) * 256 = 32512.
        assertArrayEquals(new short[] {-32768, 0, 32512}, decodeWav(1, 8, b.put((byte) 0).put((byte) 128).put((byte) 255)));
        assertArrayEquals(new short[] {-1234, 32767}, decodeWav(1, 16, b.clear().putShort((short) -1234).putShort((short) 32767)));
        // A 24-bit sample keeps its top 16 bits. Bytes 56 34 12 form 0x123456, which gives 0x1234.
        // Bytes 00 FE FF form 0xFFFE00, which gives 0xFFFE, or -2.
        assertArrayEquals(new short[] {0x1234, -2}, decodeWav(1, 24, b.clear().put(new byte[] {0x56, 0x34, 0x12, 0, (byte) 0xFE, (byte) 0xFF})));
        // A 32-bit sample also keeps its top 16 bits: 0x12345678 gives 0x1234, and the minimum int
        // gives -32768.
        assertArrayEquals(new short[] {0x1234, -32768}, decodeWav(1, 32, b.clear().putInt(0x12345678).putInt(Integer.MIN_VALUE)));
        // The float cases match value times 32767, rounded with halves upward and clamped. So 0.5
        // gives 16384, -1 gives -32767, and 2.0 is clamped to 32767.
        assertArrayEquals(new short[] {16384, -32767, 32767}, decodeWav(3, 32, b.clear().putFloat(0.5f).putFloat(-1f).putFloat(2f)));
        // The same rule holds for 64-bit doubles: -0.5 gives -16383.5, which rounds to -16383.
        assertArrayEquals(new short[] {-16383, 0}, decodeWav(3, 64, b.clear().putDouble(-0.5).putDouble(0)));
    }

    private static String failure(byte[] data) {
        return assertThrows(IOException.class, () -> Decoders.probe(data)).getMessage();
    }

    @Test
    void unsupportedDataFailsWithTheDecodersMessages() throws IOException {
        // This text carries no header the sniffer recognises.
        assertEquals("Unsupported audio format (use MP3, OGG, WAV or FLAC)", failure("just some text, no audio".getBytes()));
        assertEquals("Compressed WAV files aren't supported (format 2); use plain PCM, MP3, OGG or FLAC",
                failure(wav(2, 4, new byte[8])));
        // 12 bits is not one of the PCM sizes decoded above.
        assertEquals("Unsupported WAV sample size: 12 bits", failure(wav(1, 12, new byte[8])));
        // The header is valid, but the data chunk holds zero bytes.
        assertEquals("The file contains no audio", failure(wav(1, 16, new byte[0])));
        byte[] huge = wav(1, 16, new byte[8]); // its data section becomes a chunk claiming 4 GiB
        // Offset 36 is where the data chunk starts, right after the 12 RIFF/WAVE bytes and the 24
        // fmt bytes. Offset 40 is its size field.
        ByteBuffer.wrap(huge).order(ByteOrder.LITTLE_ENDIAN).put(36, "LIST".getBytes()).putInt(40, 0xFFFFFFF0);
        assertEquals("WAV file is missing its format or data section", failure(huge));
        byte[] flac = testFile("flac16.flac");
        flac[20] |= 0x01; // STREAMINFO's bits-per-sample field: 16 -> 32
        assertEquals("Unsupported FLAC layout: 32-bit at 44100 Hz", failure(flac));
    }
}
