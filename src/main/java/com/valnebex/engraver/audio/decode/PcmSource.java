package com.valnebex.engraver.audio.decode;

import java.io.Closeable;
import java.io.IOException;

/**
 * A streaming interleaved 16-bit PCM source. Large files are decoded by pulling
 * chunks on demand instead of buffering the whole file.
 */
public interface PcmSource extends Closeable {

	int sampleRate();

	/**
	 * Samples per frame; read's out array needs at least maxFrames times this many shorts.
	 */
	int channels();

	/**
	 * Decodes up to {@code maxFrames} frames into {@code out} (interleaved).
	 */
	int read(short[] out, int maxFrames) throws IOException;

	/** Skips up to {@code maxFrames} frames, returning how many were skipped. */
	long skip(long maxFrames) throws IOException;

	/** Releases decoder resources early; a no-op by default. */
	@Override
	default void close() {
	}
}
