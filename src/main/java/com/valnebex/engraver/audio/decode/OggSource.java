package com.valnebex.engraver.audio.decode;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.IOException;

/**
 * Streaming decoder for Ogg Vorbis files via jcraft (JOrbis). Supports a single
 * logical Ogg stream but not chained or multiplexed streams; Opus files are
 * reported as unsupported rather than failing with a cryptic error.
 */
final class OggSource extends BlockPcmSource {

	/**
	 * Bytes handed to the sync layer per refill; readPage keeps refilling until a whole page is
	 * buffered, so this only sets how often it refills.
	 */
	private static final int READ_CHUNK = 8192;

	private final byte[] data;
	private int dataPos;

	private final SyncState sync = new SyncState();
	private final StreamState stream = new StreamState();
	private final Page page = new Page();
	private final Packet packet = new Packet();
	private final Info info = new Info();
	private final Comment comment = new Comment();
	private final DspState dsp = new DspState();
	private final Block vorbisBlock = new Block(dsp);

	/**
	 * One-element holder that synthesis_pcmout fills with the per-channel float arrays; index
	 * receives each channel's start offset into them.
	 */
	private final float[][][] pcmOut = new float[1][][];
	private final int[] index;
	private final int serial;

	// Last Ogg page granule position and whether the stream's final page has
	// been consumed -- lets fastSkip jump over whole pages without decoding them.
	private long lastPageGranule = -1;
	private boolean lastPageSeen;
	private long position;

	OggSource(byte[] data) throws IOException {
		this.data = data;
		sync.init();
		info.init();
		comment.init();

		if (!readPage()) throw new IOException("Not an Ogg file");
		serial = page.serialno();
		stream.init(serial);
		stream.pagein(page);
		if (stream.packetout(packet) != 1 || info.synthesis_headerin(comment, packet) < 0) {
			throw new IOException("This Ogg file isn't Vorbis audio (Opus .ogg/.opus files aren't supported)");
		}
		// Starts at 1 because the identification header was parsed above; Vorbis needs three
		// headers before audio packets.
		for (int headers = 1; headers < 3; ) {
			int r = stream.packetout(packet);
			if (r == 1) {
				if (info.synthesis_headerin(comment, packet) < 0) throw new IOException("Corrupt Ogg Vorbis header");
				headers++;
			} else if (r == 0) {
				if (!readPage()) throw new IOException("Ogg Vorbis file ends inside its header");
				stream.pagein(page);
			} else throw new IOException("Corrupt Ogg Vorbis header");
		}
		// Checked before index is sized from the channel count.
		if (info.channels < 1 || info.channels > 8 || info.rate < 1000) {
			throw new IOException("Unsupported Ogg Vorbis layout");
		}
		dsp.synthesis_init(info);
		vorbisBlock.init(dsp);
		index = new int[info.channels];
	}

	@Override
	public int sampleRate() {
		return info.rate;
	}

	@Override
	public int channels() {
		return info.channels;
	}

	/** Pulls the next Ogg page; {@code false} at end of data. */
	private boolean readPage() {
		while (true) {
			int r = sync.pageout(page);
			if (r == 1) return true;
			if (r == 0) {
				if (dataPos >= data.length) return false;
				int n = Math.min(READ_CHUNK, data.length - dataPos);
				int off = sync.buffer(n);
				System.arraycopy(data, dataPos, sync.data, off, n);
				sync.wrote(n);
				dataPos += n;
			}
			// r == -1: hole in the data; pageout resyncs on the next call.
		}
	}

	/** Feeds the next page after the one being played; records stream end. */
	private boolean feedPage() {
		if (lastPageSeen) return false;
		if (!readPage()) return false;
		if (page.serialno() != serial) return false; // chained/foreign stream: stop here
		stream.pagein(page);
		long granule = page.granulepos();
		if (granule >= 0) lastPageGranule = granule;
		if (page.eos() != 0) lastPageSeen = true;
		return true;
	}

	@Override
	protected boolean decodeBlock() {
		int ch = info.channels;
		while (true) {
			int samples = dsp.synthesis_pcmout(pcmOut, index);
			if (samples > 0) {
				float[][] pcm = pcmOut[0];
				ensureBlockCapacity(samples * ch);
				for (int c = 0; c < ch; c++) {
					float[] chan = pcm[c];
					int base = index[c];
					for (int i = 0; i < samples; i++) {
						// Scales nominal -1..1 floats to 16 bits and clamps overshoot, e.g. 1.2 *
						// 32767 = 39320 becomes 32767.
						int v = (int) (chan[base + i] * 32767.0f);
						block[i * ch + c] = (short) (v > 32767 ? 32767 : Math.max(v, -32768));
					}
				}
				// Marks these samples consumed; without it the next call returns the same samples
				// again.
				dsp.synthesis_read(samples);
				blockFrames = samples;
				position += samples;
				return true;
			}
			int r = stream.packetout(packet);
			if (r == 1) {
				if (vorbisBlock.synthesis(packet) == 0) dsp.synthesis_blockin(vorbisBlock);
			} else if (r == 0) {
				if (!feedPage()) return false;
			}
			// r == -1: hole; keep going.
		}
	}

	@Override
	protected long fastSkip(long maxFrames) {
		long target = position + maxFrames;
		// Returns 0 when no granule is known yet, when the fed page already reaches past the
		// target (skipping whole pages would overshoot), or when the stream has ended.
		if (lastPageGranule < 0 || lastPageGranule > target || lastPageSeen) return 0;
		// Discard pending decoded audio and packets, then read past whole pages
		// without feeding or decoding them until the granule target.
		int pending;
		while ((pending = dsp.synthesis_pcmout(pcmOut, index)) > 0) dsp.synthesis_read(pending);
		// Loops until 0 rather than while 1, because -1 (a hole) still leaves packets to discard.
		while (stream.packetout(packet) != 0) { /* drain the current page */ }
		long reached = lastPageGranule;
		while (true) {
			if (!readPage() || page.serialno() != serial) {
				lastPageSeen = true;
				break;
			}
			long g = page.granulepos();
			// Pages ending at or before the target are dropped undecoded; a page with granule -1
			// is dropped too but does not move reached.
			if (g <= target && page.eos() == 0) {
				if (g >= 0) reached = g;
				continue;
			}
			// An EOS page or the page crossing the target: feed it.
			stream.pagein(page);
			if (g >= 0) lastPageGranule = g;
			if (page.eos() != 0) lastPageSeen = true;
			break;
		}
		// Resets the decoder so state from the discarded packets is not blended into the next one.
		dsp.synthesis_init(info);
		vorbisBlock.init(dsp);
		// Counts only up to the last dropped page, e.g. position 1000, maxFrames 50000, reached
		// 44100 gives 43100.
		long skipped = Math.max(0, Math.min(maxFrames, reached - position));
		position += skipped;
		return skipped;
	}

	/** Scans trailing Ogg pages for the final granule position (-1 if unknown). */
	static long lengthFrames(byte[] data) {
		// Scans backwards for the "OggS" capture pattern; starting 27 bytes from the end keeps the
		// 8-byte little-endian granule at offset 6 in range. A page with granule -1 is negative
		// and the scan moves to an earlier page.
		for (int i = data.length - 27; i >= 0; i--) {
			if (data[i] == 'O' && data[i + 1] == 'g' && data[i + 2] == 'g' && data[i + 3] == 'S') {
				long g = 0;
				for (int b = 7; b >= 0; b--) {
					g = (g << 8) | (data[i + 6 + b] & 0xFF);
				}
				if (g >= 0) return g;
			}
		}
		return -1;
	}

	@Override
	public void close() {
		stream.clear();
		sync.clear();
	}
}
