package com.valnebex.engraver.audio;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.regex.Pattern;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * What a disc knows about itself: the SHA-256 hash of its audio bytes, its title, author and
 * length in ticks.
 */
public record AudioInfo(String hash, String title, String author, int lengthTicks) {
    /** Display length limits. */
    public static final int MAX_TITLE = 64;
    public static final int MAX_AUTHOR = 32;

    /** Longest allowed track: two hours. */
    public static final int MAX_LENGTH_TICKS = 2 * 60 * 60 * 20;

    /**
     * Only lowercase digits are accepted. sha256 formats with HexFormat.of(), which writes
     * lowercase, so its output always passes.
     */
    private static final Pattern HASH = Pattern.compile("[0-9a-f]{64}");

    /**
     * A missing author decodes to "". The hash and title are not validated here.
     */
    public static final Codec<AudioInfo> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("hash").forGetter(AudioInfo::hash),
            Codec.STRING.fieldOf("title").forGetter(AudioInfo::title),
            Codec.STRING.optionalFieldOf("author", "").forGetter(AudioInfo::author),
            Codec.INT.fieldOf("length_ticks").forGetter(AudioInfo::lengthTicks)
    ).apply(i, AudioInfo::new));

    /**
     * The hash cap is the exact digest length. Title and author allow four times their display
     * limits, and a longer string fails to decode.
     */
    public static final StreamCodec<ByteBuf, AudioInfo> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(64), AudioInfo::hash,
            ByteBufCodecs.stringUtf8(MAX_TITLE * 4), AudioInfo::title,
            ByteBufCodecs.stringUtf8(MAX_AUTHOR * 4), AudioInfo::author,
            ByteBufCodecs.VAR_INT, AudioInfo::lengthTicks,
            AudioInfo::new);

    /** True for a lowercase hex SHA-256 digest. */
    public static boolean isValidHash(String hash) {
        return hash != null && HASH.matcher(hash).matches();
    }

    public static String sha256(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e); // SHA-256 is mandated for every JVM
        }
    }

    /** m:ss, or h:mm:ss from an hour on. Partial seconds round up. */
    public String formattedLength() {
        // This rounds up to whole seconds. For example, 20 ticks is 1 s and 21 ticks is 2 s.
        int seconds = (lengthTicks + 19) / 20;
        // 3599 s shows as "59:59", while 3600 s shows as "1:00:00".
        return seconds >= 3600
                ? String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /** Makes an untrusted tag safe to show: no control characters, no formatting codes, bounded. */
    public static String cleanTitle(String title) {
        StringBuilder sb = new StringBuilder();
        // title must not be null.
        for (char c : title.toCharArray()) {
            // This drops C0 control characters, DEL and the section sign that starts formatting
            // codes. Other characters at or above 0x80 are kept.
            if (c >= 0x20 && c != 0x7F && c != '\u00A7') {
                sb.append(c);
            }
        }
        String s = sb.toString().strip();
        // The title is cut to MAX_TITLE chars, then stripped again so the cut leaves no trailing
        // space.
        if (s.length() > MAX_TITLE) s = s.substring(0, MAX_TITLE).strip();
        // A title that is empty after cleaning, such as one made only of control characters, is
        // shown as "Untitled".
        return s.isEmpty() ? "Untitled" : s;
    }
}
