package com.valnebex.engraver.audio.decode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * MP3 decoder backed by JLayer. The rate and channel count come from the first decodable frame;
 * later frames that differ are skipped, and frames that fail to decode once audio has started
 * play as silence.
 */
final class Mp3Source extends BlockPcmSource {
  private static final int WARMUP_FRAMES = 2;

  private final Bitstream bitstream;
  private final Decoder decoder = new Decoder();
  private final int sampleRate;
  private final int channels;
  /** Samples per channel in the last frame header read, used to size silent blocks. */
  private int lastFrameSamples = 1152;
  /** Whether any frame has decoded yet; read errors before that mean the data is invalid. */
  private boolean anyDecoded;

  Mp3Source(byte[] data) throws IOException {
    this.bitstream = new Bitstream(new ByteArrayInputStream(data));
    if (!decodeFirst()) throw new IOException("No MP3 audio found in the file");
    // Rate and channel count are fixed by the first decodable frame for the whole stream.
    this.sampleRate = decoder.getOutputFrequency();
    this.channels = decoder.getOutputChannels();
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
  protected boolean decodeBlock() throws IOException {
    return decodeNext(false);
  }

  /** Decodes the first usable frame; false if there is none. */
  private boolean decodeFirst() throws IOException {
    return decodeNext(true);
  }

  /**
   * Decodes the next frame into {@link #block}, trying at most 256 frames. While looking for the
   * first frame, empty or failing frames are skipped. After that, frames with a different rate or
   * channel count are skipped, and empty or failing frames become a frame of silence.
   */
  private boolean decodeNext(boolean firstFrame) throws IOException {
    // After 256 skipped or silent-less attempts in a row, the stream is treated as ended.
    for (int attempt = 0; attempt < 256; attempt++) {
      Header header;
      try {
        header = bitstream.readFrame();
      } catch (BitstreamException e) {
        // Once audio has decoded, an unreadable frame ends the stream.
        if (anyDecoded) return false;
        throw new IOException("Invalid MP3 data", e);
      }
      if (header == null) return false;
      try {
        lastFrameSamples = samplesPerFrame(header);
        SampleBuffer out = (SampleBuffer) decoder.decodeFrame(header, bitstream);
        int frameChannels = out.getChannelCount();
        if (!firstFrame
            && (frameChannels != channels || out.getSampleFrequency() != sampleRate)) continue;
        int length = out.getBufferLength();
        if (length == 0) {
          // Nothing decoded: play the frame as silence.
          if (firstFrame) continue;
          // frameChannels equals channels here, because mismatched frames were already skipped.
          length = lastFrameSamples * frameChannels;
          ensureBlockCapacity(length);
          Arrays.fill(block, 0, length, (short) 0);
        } else {
          ensureBlockCapacity(length);
          System.arraycopy(out.getBuffer(), 0, block, 0, length);
        }
        blockFrames = length / frameChannels;
        anyDecoded = true;
        return true;
      } catch (Exception e) {
        // Undecodable frame: once audio has started, play it as silence;
        // before that, keep looking for a frame that decodes.
        if (firstFrame || !anyDecoded) continue;
        // Uses the stored channel count, since the failed frame may have produced no buffer.
        int silence = lastFrameSamples * channels;
        ensureBlockCapacity(silence);
        Arrays.fill(block, 0, silence, (short) 0);
        blockFrames = lastFrameSamples;
        return true;
      } finally {
        // Runs on every path, including continue and return, so the next readFrame starts at the
        // next frame.
        bitstream.closeFrame();
      }
    }
    return false;
  }

  /**
   * Skips whole frames by their headers alone (no PCM synthesis), stopping more than three frames
   * short of the target so the caller decodes the rest.
   */
  @Override
  protected long fastSkip(long maxFrames) throws IOException {
    long skipped = 0;
    try {
      // Stops while more than three frames remain. For example, with 1152-sample frames and a
      // target of 5000, it skips two frames (2304) and leaves 2696 for the decoder.
      while (maxFrames - skipped > lastFrameSamples * 3L) {
        Header header = bitstream.readFrame();
        if (header == null) return skipped;
        lastFrameSamples = samplesPerFrame(header);
        skipped += lastFrameSamples;
        bitstream.closeFrame();
      }
    } catch (BitstreamException e) {
      // Unreadable frame; leave it to the decoder.
    }
    return skipped;
  }

  static int samplesPerFrame(Header header) {
    return switch (header.layer()) {
      case 1 -> 384;
      case 2 -> 1152;
      // In JLayer, version() 1 is MPEG-1.
      default -> header.version() == 1 ? 1152 : 576; // Layer III: 576 for MPEG-2/2.5
    };
  }

  /**
   * Counts a file's samples per channel by walking frame headers, without synthesizing PCM. A
   * read error ends the count, unless no frame had been read yet.
   */
  static long countFrames(byte[] data) throws IOException {
    Bitstream stream = new Bitstream(new ByteArrayInputStream(data));
    long samplesPerChannel = 0;
    try {
      // Counts per channel, so stereo does not double the total.
      for (Header header; (header = stream.readFrame()) != null; ) {
        samplesPerChannel += samplesPerFrame(header);
        stream.closeFrame();
      }
    } catch (BitstreamException e) {
      // An error after frames were read ends the count with what was read.
      if (samplesPerChannel == 0) throw new IOException("Invalid MP3 data", e);
    }
    return samplesPerChannel;
  }

  @Override
  public void close() {
    try {
      bitstream.close();
    } catch (BitstreamException ignored) {
      // Closing a finished stream.
    }
  }
}
