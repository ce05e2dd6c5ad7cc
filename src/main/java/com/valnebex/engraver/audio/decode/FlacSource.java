package com.valnebex.engraver.audio.decode;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

/**
 * FLAC decoder in pure Java: fixed and LPC subframes, CONSTANT and VERBATIM, wasted bits, all
 * stereo channel assignments, 4-24 bit streams. Frame headers are validated with their CRC-8;
 * on a frame that fails to decode, the decoder hunts for the next frame sync and gives up after
 * {@code MAX_RESYNC_BYTES}.
 */
final class FlacSource extends BlockPcmSource {
  private static final int[] SAMPLE_RATES = {
      0, 88200, 176400, 192000, 8000, 16000, 22050, 24000, 32000, 44100, 48000, 96000};
  /**
   * Indexed by sizeCode. 0 defers to STREAMINFO, and -1 marks code 3, which is rejected before any
   * lookup.
   */
  private static final int[] SAMPLE_SIZES = {0, 8, 12, -1, 16, 20, 24, 32};
  /** Resync scan bound: 1 MiB past where the search began. */
  private static final int MAX_RESYNC_BYTES = 1 << 20;

  private final byte[] data;
  private final int sampleRate;
  private final int channels;
  private final int bitsPerSample;
  private final long totalSamples;

  private int pos; // next byte to read (frames are read byte-aligned)
  private int[][] chan = new int[0][];
  private final long[] coefs = new long[32];

  FlacSource(byte[] data) throws IOException {
    this.data = data;
    int p = AudioSniffer.id3v2Length(data);
    // Eight bytes are needed: the 4-byte marker plus the first 4-byte metadata block header.
    if (data.length < p + 8
        || data[p] != 'f'
        || data[p + 1] != 'L'
        || data[p + 2] != 'a'
        || data[p + 3] != 'C') {
      throw new IOException("Not a FLAC file");
    }
    p += 4;
    int rate = 0, ch = 0, bps = 0;
    long total = 0;
    boolean gotInfo = false;
    boolean last = false;
    while (!last) {
      if (p + 4 > data.length) throw new IOException("FLAC file ends inside its header");
      int head = data[p] & 0xFF;
      last = (head & 0x80) != 0;
      int type = head & 0x7F;
      // The metadata block length is 24-bit big-endian.
      int len =
          ((data[p + 1] & 0xFF) << 16) | ((data[p + 2] & 0xFF) << 8) | (data[p + 3] & 0xFF);
      p += 4;
      // STREAMINFO is parsed only when all 34 bytes are present. Otherwise the block is skipped by
      // its length.
      if (type == 0 && len >= 34 && p + 34 <= data.length) { // STREAMINFO
        BitReader r = new BitReader(data, p, data.length);
        r.read(16); // min block size
        r.read(16); // max block size
        r.read(24); // min frame size
        r.read(24); // max frame size
        rate = r.read(20);
        // Both fields are stored minus one: 3 bits give 1-8 channels and 5 bits give 1-32 bits per
        // sample.
        ch = r.read(3) + 1;
        bps = r.read(5) + 1;
        total = r.readLong(36);
        gotInfo = true;
      }
      p += len;
    }
    if (!gotInfo) throw new IOException("FLAC file has no STREAMINFO block");
    // Only 4-24 bits are accepted here; frames declaring more are rejected later too.
    if (rate < 1000 || bps < 4 || bps > 24)
      throw new IOException("Unsupported FLAC layout: " + bps + "-bit at " + rate + " Hz");
    this.sampleRate = rate;
    this.channels = ch;
    this.bitsPerSample = bps;
    this.totalSamples = total; // 0 when the encoder didn't record it
    this.pos = p;
  }

  /** Total frames per the STREAMINFO, or 0 when the encoder left it unknown. */
  long totalSamples() {
    return totalSamples;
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
    // Give up once the sync search has moved more than MAX_RESYNC_BYTES
    // past where this call started.
    int resyncFrom = pos;
    // A sync needs two bytes.
    while (pos < data.length - 1) {
      int start = findSync(pos);
      // The bound is measured from where this call began. For example, starting at 100, a sync
      // found beyond 1048676 ends the stream.
      if (start < 0 || start - resyncFrom > MAX_RESYNC_BYTES) return false;
      try {
        if (decodeFrame(start)) return true;
      } catch (EOFException e) {
        // Frame ran past the end of the data.
        return false;
      } catch (IOException | RuntimeException ignored) {
        // Corrupt frame; keep hunting past it.
      }
      // Moving one byte past start keeps the same false sync from being found again.
      pos = start + 1; // false sync or invalid frame — keep hunting
    }
    return false;
  }

  /** Finds the next 0xFF 0xF8/0xF9 frame-sync at or after from. */
  private int findSync(int from) {
    for (int i = from; i < data.length - 1; i++) {
      // The 0xFE mask accepts both values of the blocking-strategy bit.
      if ((data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xFE) == 0xF8) return i;
    }
    return -1;
  }

  /**
   * Decodes the frame starting at start. Returns false when the header isn't a valid frame
   * header; throws on a corrupt frame body so decodeBlock can resync.
   */
  private boolean decodeFrame(int start) throws IOException {
    BitReader r = new BitReader(data, start, data.length);
    // 14-bit sync code followed by a reserved zero bit.
    if (r.read(14) != 0x3FFE) return false; // false sync — resync hunts on
    if (r.read(1) != 0) return false;
    r.read(1); // blocking strategy — frames decode independently
    int bsCode = r.read(4);
    int sampleRateCode = r.read(4);
    int chanCode = r.read(4);
    int sizeCode = r.read(3);
    // Reserved bit, then the reserved block-size, rate, sample-size and channel codes.
    if (r.read(1) != 0 || bsCode == 0 || sampleRateCode == 15 || sizeCode == 3 || chanCode > 10)
      return false; // reserved/invalid field — not a real frame header
    // The lead byte's high bits give the continuation count: 0xC0-0xDF gives 1 more byte,
    // 0xE0-0xEF gives 2, and so on. 0x80-0xBF cannot lead, so it maps to -1.
    int first = r.read(8); // start of the UTF-8-coded frame/sample number
    int extra =
        first < 0x80
            ? 0
            : first >= 0xFE ? 6
                : first >= 0xFC ? 5
                    : first >= 0xF8 ? 4
                        : first >= 0xF0 ? 3 : first >= 0xE0 ? 2 : first >= 0xC0 ? 1 : -1;
    if (extra < 0) return false; // invalid UTF-8 lead byte
    for (int i = 0; i < extra; i++) if ((r.read(8) & 0xC0) != 0x80) return false;
    int blockSize =
        switch (bsCode) {
          case 1 -> 192;
          // For example, bsCode 4 gives 576 << 2 = 2304.
          case 2, 3, 4, 5 -> 576 << (bsCode - 2);
          // Codes 6 and 7 store the size minus one after the frame number.
          case 6 -> r.read(8) + 1;
          case 7 -> r.read(16) + 1;
          // For example, bsCode 12 gives 256 << 4 = 4096.
          default -> 256 << (bsCode - 8); // 8..15
        };
    switch (sampleRateCode) { // skip a sample rate stored in the header
      case 12 -> r.read(8);
      case 13, 14 -> r.read(16);
    }
    // Exact here because every header field read so far ends on a byte boundary.
    int crcEnd = r.bytePosition(); // CRC-8 covers sync through here
    int crc = r.read(8);
    if (crc != crc8(data, start, crcEnd)) return false; // false sync — resync hunts on

    int bps = sizeCode == 0 ? bitsPerSample : SAMPLE_SIZES[sizeCode];
    if (bps > 24) throw new IOException("32-bit FLAC isn't supported");
    int assignment = chanCode; // < 8: independent; else stereo decoding
    int frameChannels = chanCode < 8 ? chanCode + 1 : 2;
    // A frame whose channel count differs from STREAMINFO is treated as a false sync.
    if (frameChannels != this.channels) return false; // false sync — resync hunts on

    if (chan.length < channels || chan[0].length < blockSize) {
      // At least 4608 samples, so common block sizes do not reallocate. Reallocation discards the
      // earlier arrays.
      chan = new int[channels][Math.max(blockSize, 4608)];
    }
    for (int c = 0; c < channels; c++) {
      boolean side =
          (assignment == 8 && c == 1) || (assignment == 9 && c == 0) || (assignment == 10 && c == 1);
      decodeSubframe(r, chan[c], blockSize, bps + (side ? 1 : 0));
    }
    r.alignToByte();
    r.read(16); // frame CRC-16, not checked
    // The next decodeBlock call resumes searching from the end of this frame.
    pos = r.bytePosition();

    // Stereo decorrelation.
    int[] a = chan[0];
    int[] b = channels > 1 ? chan[1] : null;
    switch (assignment) {
      case 8 -> { // left/side
        // With left/side coding, right = left - side.
        for (int i = 0; i < blockSize; i++) b[i] = a[i] - b[i];
      }
      case 9 -> { // side/right
        for (int i = 0; i < blockSize; i++) a[i] += b[i];
      }
      case 10 -> { // mid/side
        for (int i = 0; i < blockSize; i++) {
          int s = b[i];
          // Mid was stored halved, which lost its low bit. Side's parity restores it. For example,
          // a=3, s=1 gives mid=7, left=(7+1)>>1=4 and right=(7-1)>>1=3.
          int mid = (a[i] << 1) | (s & 1);
          a[i] = (mid + s) >> 1;
          b[i] = (mid - s) >> 1;
        }
      }
    }
    // Emit interleaved 16-bit, shifted to 16 bits and clamped.
    ensureBlockCapacity(blockSize * channels);
    int shift = bps - 16;
    for (int c = 0; c < channels; c++) {
      int[] s = chan[c];
      for (int i = 0; i < blockSize; i++) {
        // The value is scaled to 16 bits, e.g. 24-bit audio shifts right by 8 and 12-bit audio
        // shifts left by 4. The clamp bounds any value still out of range.
        int v = shift >= 0 ? (s[i] >> shift) : (s[i] << -shift);
        block[i * channels + c] = (short) Math.max(-32768, Math.min(32767, v));
      }
    }
    blockFrames = blockSize;
    return true;
  }

  private void decodeSubframe(BitReader r, int[] out, int n, int bps) throws IOException {
    if (r.read(1) != 0) throw new IOException("bad subframe padding");
    int type = r.read(6);
    int wasted = 0;
    if (r.read(1) == 1) {
      // The unary count is the wasted-bit count minus one.
      wasted = r.readUnary() + 1;
      bps -= wasted;
      if (bps <= 0) throw new IOException("bad wasted-bits count");
    }
    if (type == 0) { // CONSTANT
      int v = r.readSigned(bps);
      Arrays.fill(out, 0, n, v);
    } else if (type == 1) { // VERBATIM
      for (int i = 0; i < n; i++) out[i] = r.readSigned(bps);
    } else if (type >= 8 && type <= 12) { // FIXED, order 0..4
      int order = type - 8;
      for (int i = 0; i < order; i++) out[i] = r.readSigned(bps);
      readResidual(r, out, n, order);
      restoreFixed(out, n, order);
    } else if (type >= 32) { // LPC, order 1..32
      int order = (type & 0x1F) + 1;
      // The warm-up samples are taken from the block itself, so the order cannot exceed the block
      // size.
      if (order > n) throw new IOException("bad LPC order");
      for (int i = 0; i < order; i++) out[i] = r.readSigned(bps);
      int precision = r.read(4) + 1;
      // A coded value of 15 (16 after adding one) is reserved.
      if (precision == 16) throw new IOException("bad LPC precision");
      int shift = r.readSigned(5);
      if (shift < 0) throw new IOException("negative LPC shift");
      for (int i = 0; i < order; i++) coefs[i] = r.readSigned(precision);
      readResidual(r, out, n, order);
      for (int i = order; i < n; i++) {
        long sum = 0;
        // The sum uses long because a coefficient of up to 15 bits times a sample of up to 25
        // bits, summed over up to 32 terms, can exceed int.
        for (int j = 0; j < order; j++) sum += coefs[j] * out[i - 1 - j];
        out[i] += (int) (sum >> shift);
      }
    } else {
      throw new IOException("reserved subframe type " + type);
    }
    if (wasted > 0) {
      // The low zero bits removed before prediction are restored after it.
      for (int i = 0; i < n; i++) out[i] <<= wasted;
    }
  }

  private static void readResidual(BitReader r, int[] out, int n, int order) throws IOException {
    int method = r.read(2);
    if (method > 1) throw new IOException("reserved residual coding method");
    int paramBits = method == 0 ? 4 : 5;
    int escapeParam = method == 0 ? 15 : 31;
    int partitionOrder = r.read(4);
    int partitions = 1 << partitionOrder;
    int perPartition = n >> partitionOrder;
    // The block size must split evenly into the partitions. The first partition must also hold the
    // order warm-up samples.
    if (perPartition << partitionOrder != n || perPartition < order) {
      throw new IOException("bad residual partition order");
    }
    int i = order;
    for (int part = 0; part < partitions; part++) {
      // The first partition's residuals begin after the warm-up samples already in out.
      int count = part == 0 ? perPartition - order : perPartition;
      int rice = r.read(paramBits);
      if (rice == escapeParam) {
        int bits = r.read(5);
        // Escaped partitions hold raw signed values of the given width. A width of 0 means all
        // zeros.
        for (int k = 0; k < count; k++) out[i++] = bits == 0 ? 0 : r.readSigned(bits);
      } else {
        for (int k = 0; k < count; k++) {
          int q = r.readUnary();
          int u = (q << rice) | (rice == 0 ? 0 : r.read(rice));
          // Zigzag maps even values to non-negative and odd values to negative, e.g. u=4 gives 2
          // and u=3 gives -2.
          out[i++] = (u >>> 1) ^ -(u & 1); // zigzag
        }
      }
    }
  }

  /** Undoes the FIXED predictors of order 0..4. */
  private static void restoreFixed(int[] s, int n, int order) {
    switch (order) {
      case 0 -> {}
      case 1 -> {
        for (int i = 1; i < n; i++) s[i] += s[i - 1];
      }
      case 2 -> {
        for (int i = 2; i < n; i++) s[i] += 2 * s[i - 1] - s[i - 2];
      }
      case 3 -> {
        for (int i = 3; i < n; i++) s[i] += 3 * s[i - 1] - 3 * s[i - 2] + s[i - 3];
      }
      case 4 -> {
        for (int i = 4; i < n; i++) {
          s[i] += 4 * s[i - 1] - 6 * s[i - 2] + 4 * s[i - 3] - s[i - 4];
        }
      }
    }
  }

  /** CRC-8 (poly 0x07) over a byte range. */
  private static int crc8(byte[] d, int from, int to) {
    int crc = 0;
    for (int i = from; i < to; i++) {
      crc ^= d[i] & 0xFF;
      for (int b = 0; b < 8; b++) {
        // Processes MSB-first with polynomial 0x07 and an initial value of 0.
        crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
      }
    }
    return crc;
  }

  /** MSB-first bit reader over a byte range. */
  static final class BitReader {
    private final byte[] buf;
    private final int end;
    private int bytePos;
    private long cache; // unread bits right-aligned
    private int cacheBits;

    BitReader(byte[] buf, int start, int end) {
      this.buf = buf;
      this.bytePos = start;
      this.end = end;
    }

    private void refill() throws EOFException {
      if (bytePos >= end && cacheBits == 0) throw new EOFException();
      // The loop stops above 56 bits so a whole byte always fits in the 64-bit cache.
      while (cacheBits <= 56 && bytePos < end) {
        cache = (cache << 8) | (buf[bytePos++] & 0xFF);
        cacheBits += 8;
      }
    }

    int read(int n) throws EOFException {
      if (n == 0) return 0;
      if (cacheBits < n) {
        refill();
        if (cacheBits < n) throw new EOFException();
      }
      cacheBits -= n;
      long v = cache >>> cacheBits;
      // Masks off already-consumed bits that remain above the unread ones.
      return (int) (n == 32 ? v : v & ((1L << n) - 1));
    }

    long readLong(int n) throws EOFException {
      // A 36-bit value is read as its top 4 bits, then 32 more bits.
      return n > 32 ? ((long) read(n - 32) << 32) | (read(32) & 0xFFFFFFFFL) : read(n) & 0xFFFFFFFFL;
    }

    int readSigned(int n) throws EOFException {
      int v = read(n);
      // Sign-extends the value, e.g. n=4 with v=0b1111 gives -1.
      return n >= 32 ? v : (v << (32 - n)) >> (32 - n);
    }

    /** Counts zero bits up to (and consuming) the terminating 1. */
    int readUnary() throws EOFException {
      int count = 0;
      while (true) {
        if (cacheBits == 0) refill();
        // Keeps only the unread low bits. The bits above them are already consumed.
        long valid = cacheBits == 64 ? cache : cache & ((1L << cacheBits) - 1);
        if (valid != 0) {
          // Counts leading zeros within the cacheBits window only.
          int zeros = Long.numberOfLeadingZeros(valid) - (64 - cacheBits);
          count += zeros;
          cacheBits -= zeros + 1;
          return count;
        }
        count += cacheBits;
        cacheBits = 0;
      }
    }

    /** Skips to the next byte boundary (the cache is filled in whole bytes). */
    void alignToByte() {
      // This works because refill adds whole bytes, so cacheBits mod 8 is the bits left in the
      // current byte.
      cacheBits -= cacheBits & 7;
    }

    /** Position of the first byte not yet fully read; exact at byte boundaries. */
    int bytePosition() {
      // A partly read byte counts as not yet read.
      return bytePos - cacheBits / 8;
    }
  }
}
