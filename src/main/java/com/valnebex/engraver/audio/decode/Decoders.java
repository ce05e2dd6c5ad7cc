package com.valnebex.engraver.audio.decode;

import java.io.IOException;

/**
 * Entry point for the audio decoders: sniffs the format, returns the matching {@link PcmSource},
 * and probes a file for display (format, rate, channels, length).
 */
public final class Decoders {
  private Decoders() {}

  /** Opens a decoder for the given audio file bytes. */
  public static PcmSource open(byte[] data) throws IOException {
    return switch (AudioSniffer.detect(data)) {
      case WAV -> new WavSource(data);
      case MP3 -> new Mp3Source(data);
      case OGG -> new OggSource(data);
      case FLAC -> new FlacSource(data);
      case UNKNOWN ->
          throw new IOException("Unsupported audio format (use MP3, OGG, WAV or FLAC)");
    };
  }

  /** What a file is, for the import summary's sanity checking. */
  public record Probe(
      AudioSniffer.Format format, int sampleRate, int channels, long lengthFrames) {

    public double seconds() {
      // A sampleRate of 0 gives Infinity or NaN here rather than an exception.
      return lengthFrames / (double) sampleRate;
    }
  }

  /**
   * Probes an audio file for the import summary: format, rate, channels, and length in frames. The
   * length comes from the container header where it's cheap (WAV chunk, FLAC STREAMINFO, Ogg last
   * granule) and otherwise by decoding to the end — accurate but slower for long files.
   */
  public static Probe probe(byte[] data) throws IOException {
    // Sniffed here as well because the length switch below needs the format. open sniffs again on
    // its own.
    AudioSniffer.Format fmt = AudioSniffer.detect(data);
    try (PcmSource src = open(data)) {
      // Room for 4096 interleaved frames.
      short[] buf = new short[4096 * src.channels()];
      // Decode up to the first second to make sure the file holds audio.
      long checked = 0;
      // Stops after about one second, e.g. 44100 frames. It can overshoot by up to one 4096-frame
      // read.
      while (checked < src.sampleRate()) {
        int n = src.read(buf, 4096);
        if (n < 0) break;
        checked += n;
      }
      // open succeeded, but the first read already hit end of stream.
      if (checked == 0)
        throw new IOException("The file contains no audio");
      long frames =
          switch (fmt) {
            case WAV -> ((WavSource) src).totalFrames();
            case MP3 -> Mp3Source.countFrames(data);
            case OGG -> OggSource.lengthFrames(data);
            case FLAC -> ((FlacSource) src).totalSamples();
            default -> -1;
          };
      // No usable length from the header: count the rest by decoding.
      if (frames <= 0) frames = checked + countRemaining(src, buf);
      return new Probe(fmt, src.sampleRate(), src.channels(), frames);
    }
  }

  private static long countRemaining(PcmSource src, short[] buf) throws IOException {
    long total = 0;
    for (int n; (n = src.read(buf, 4096)) >= 0; ) total += n;
    return total;
  }
}
