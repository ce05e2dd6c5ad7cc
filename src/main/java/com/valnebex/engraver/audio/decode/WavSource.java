/*
 * Decodes a whole WAV file held in memory into 16-bit interleaved PCM blocks for the
 * BlockPcmSource base class. The constructor walks the RIFF chunks once to find the format and the
 * audio data, checks that the layout is supported and fixes frameSize and totalFrames. After that,
 * decodeBlock converts up to BLOCK_FRAMES frames per call into the shared block array, and
 * fastSkip only moves framePos, because every frame has the same size and can be reached directly.
 */
package com.valnebex.engraver.audio.decode;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Zero-intermediate WAV decoding: the file bytes are wrapped in a little-endian
 * {@link ByteBuffer} and PCM is decoded straight into the shared block. Supports
 * plain PCM integer samples and IEEE float samples with 1 to 8 channels;
 * compressed WAVs (a-law/mu-law/ADPCM) are reported unsupported.
 */
final class WavSource extends BlockPcmSource {

	/**
	 * Frames converted per decodeBlock call, so block holds at most 4096 × channels samples.
	 */
	private static final int BLOCK_FRAMES = 4096;

	private final ByteBuffer data;
	private final int channels;
	private final int sampleRate;
	private final int bits;
	private final boolean floating;
	private final int frameSize;
	private final int dataStart;
	private final long totalFrames;
	/**
	 * Index of the next frame to decode, counted from dataStart; decodeBlock and fastSkip both
	 * advance it and never move it past totalFrames.
	 */
	private long framePos;

	WavSource(byte[] bytes) throws IOException {
		ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		if (bytes.length < 12 || buf.getInt(0) != 0x46464952 /* "RIFF" */
			|| buf.getInt(8) != 0x45564157 /* "WAVE" */) {
			throw new IOException("Not a WAV file");
		}
		int format = -1;
		int ch = 0;
		int rate = 0;
		int bitsPerSample = 0;
		int blockAlign = 0;
		int start = -1;
		long dataLen = 0;
		// Chunk walk is bounded by the actual buffer length; attacker-controlled
		// chunk sizes must never decide where we read.
		int pos = 12;
		// Each chunk needs an 8-byte id and size header. If "data" appears before "fmt ", the loop
		// stops with format still -1 and the constructor rejects the file.
		while (pos + 8L <= bytes.length) {
			int id = buf.getInt(pos);
			long size = buf.getInt(pos + 4) & 0xFFFFFFFFL;
			int body = pos + 8;
			if (id == 0x20746D66 /* "fmt " */ && size >= 16 && body + 16 <= bytes.length) {
				format = buf.getShort(body) & 0xFFFF;
				ch = buf.getShort(body + 2) & 0xFFFF;
				rate = buf.getInt(body + 4);
				blockAlign = buf.getShort(body + 12) & 0xFFFF;
				bitsPerSample = buf.getShort(body + 14) & 0xFFFF;
				if (format == 0xFFFE && size >= 40 && body + 26 <= bytes.length) {
					format = buf.getShort(body + 24) & 0xFFFF; // sub-format in extensible fmt
				}
			} else if (id == 0x61746164 /* "data" */) {
				start = body;
				// Clamped so a declared size larger than the bytes actually present counts only
				// the bytes that exist.
				dataLen = Math.min(size, (long) bytes.length - body);
				break;
			}
			// Odd-sized chunks are followed by one pad byte, e.g. size 17 at pos 12 gives 20 + 17
			// + 1 = 38. Clamping to Integer.MAX_VALUE ends the loop when the size is huge.
			pos = (int) Math.min(0x7FFFFFFFL, body + size + (size & 1));
		}
		if (format < 0 || start < 0) throw new IOException("WAV file is missing its format or data section");
		boolean isFloat = format == 3;
		if (format != 1 && !isFloat) {
			throw new IOException("Compressed WAV files aren't supported (format " + format
				+ "); use plain PCM, MP3, OGG or FLAC");
		}
		if (ch < 1 || ch > 8 || rate < 1000 || rate > 384000) {
			throw new IOException("Unsupported WAV layout: " + ch + " channels at " + rate + " Hz");
		}
		if (isFloat ? (bitsPerSample != 32 && bitsPerSample != 64)
			: (bitsPerSample != 8 && bitsPerSample != 16 && bitsPerSample != 24 && bitsPerSample != 32)) {
			throw new IOException("Unsupported WAV sample size: " + bitsPerSample + " bits");
		}
		int fs = ch * (bitsPerSample / 8);
		// The header's own value is replaced, so frame stepping always follows channels and sample
		// width; 2 channels at 24 bits give 6.
		if (blockAlign != fs) blockAlign = fs;
		this.data = buf;
		channels = ch;
		sampleRate = rate;
		bits = bitsPerSample;
		floating = isFloat;
		frameSize = blockAlign;
		dataStart = start;
		// A trailing partial frame is dropped, e.g. 1003 data bytes / 6 gives 167 frames.
		totalFrames = dataLen / blockAlign;
	}

	/** Total frames known from the header. */
	long totalFrames() {
		return totalFrames;
	}

	@Override
	public int sampleRate() {
		return sampleRate;
	}

	@Override
	public int channels() {
		return channels;
	}

	@Override
	protected boolean decodeBlock() {
		int frames = (int) Math.min(BLOCK_FRAMES, totalFrames - framePos);
		if (frames <= 0) return false;
		ensureBlockCapacity(frames * channels);
		// Fits in an int because framePos × frameSize stays within dataLen, which is clamped to
		// the array length.
		int p = (int) (dataStart + framePos * frameSize);
		int samples = frames * channels;
		for (int i = 0; i < samples; i++) {
			block[i] = sample(p);
			p += bits / 8;
		}
		blockFrames = frames;
		framePos += frames;
		return true;
	}

	private short sample(int p) {
		if (floating) {
			// Float samples are scaled to the short range and clamped, so 1.5 gives 32767 rather
			// than wrapping.
			double v = bits == 32 ? data.getFloat(p) : data.getDouble(p);
			return (short) Math.max(-32768, Math.min(32767, Math.round(v * 32767.0)));
		}
		switch (bits) {
			case 8:
				// 8-bit WAV is unsigned: 255 becomes 127 << 8 = 32512 and 0 becomes -32768.
				return (short) (((data.get(p) & 0xFF) - 128) << 8);
			case 16:
				return data.getShort(p);
			case 24:
				// Keeps the upper two of the three bytes; the signed get on the top byte supplies
				// the sign, and the lowest byte is dropped.
				return (short) (((data.get(p + 1) & 0xFF) | (data.get(p + 2) << 8)));
			default: // 32-bit PCM
				return (short) (data.getInt(p) >> 16);
		}
	}

	@Override
	protected long fastSkip(long maxFrames) {
		// Clamped to the frames left, so at the end of the data it returns 0.
		long n = Math.min(maxFrames, totalFrames - framePos);
		framePos += n;
		return n;
	}
}
