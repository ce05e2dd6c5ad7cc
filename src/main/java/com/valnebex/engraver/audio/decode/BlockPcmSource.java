package com.valnebex.engraver.audio.decode;

import java.io.IOException;

/**
 * Shared buffering logic for decoders that produce PCM in blocks, such as MP3 or FLAC frames.
 * Subclasses implement {@link #decodeBlock()} to fill {@link #block}.
 */
abstract class BlockPcmSource implements PcmSource {

  /** Interleaved 16-bit block data; only the first blockFrames frames are valid. */
  protected short[] block = new short[0];

  protected int blockFrames;

  private int blockPos;

  /** Decodes the next block into {@link #block}; false at end of stream. */
  protected abstract boolean decodeBlock() throws IOException;

  /**
   * Only grows, never shrinks. A new array does not keep the old contents.
   */
  protected final void ensureBlockCapacity(int samples) {
    if (block.length < samples) block = new short[samples];
  }

  @Override
  public int read(short[] out, int maxFrames) throws IOException {
    int ch = channels();
    int done = 0;
    while (done < maxFrames) {
      if (blockPos >= blockFrames) {
        if (!decodeBlock()) {
          // Clearing blockFrames keeps the exhausted state, so a later read calls decodeBlock
          // again instead of reusing stale PCM.
          blockFrames = 0;
          break;
        }
        blockPos = 0;
        continue;
      }
      int n = Math.min(maxFrames - done, blockFrames - blockPos);
      // Both arrays are interleaved, so frame offsets and counts are scaled by the channel count.
      System.arraycopy(block, blockPos * ch, out, done * ch, n * ch);
      blockPos += n;
      done += n;
    }
    // Returns -1 only when frames were asked for and none came. A request for 0 frames returns 0,
    // not end of stream.
    return done == 0 && maxFrames > 0 ? -1 : done;
  }

  /**
   * Skips up to {@code maxFrames} frames without decoding them and returns how many were skipped.
   * The default skips nothing, leaving the caller to decode and discard.
   */
  protected long fastSkip(long maxFrames) throws IOException {
    return 0;
  }

  /** Drops any decoded-but-unconsumed PCM, so the next read decodes fresh from the bitstream. */
  protected final void discardBlock() {
    // Marks the block as fully consumed, so the next read or skip goes to decodeBlock or fastSkip.
    blockPos = blockFrames;
  }

  @Override
  public long skip(long frames) throws IOException {
    long skipped = 0;
    while (skipped < frames) {
      if (blockPos >= blockFrames) {
        // Let the subclass skip cheaply before decoding the rest.
        skipped += fastSkip(frames - skipped);
        if (skipped >= frames) return skipped;
        if (!decodeBlock()) {
          blockFrames = 0;
          return skipped;
        }
        blockPos = 0;
      }
      // The minimum is bounded by the int block remainder, so the cast never truncates.
      int n = (int) Math.min(frames - skipped, blockFrames - blockPos);
      blockPos += n;
      skipped += n;
    }
    return skipped;
  }
}
