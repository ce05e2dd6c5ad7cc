package com.valnebex.engraver.audio.decode;

/** Identifies an audio file's format from its leading bytes. */
public final class AudioSniffer {

  public enum Format {
    WAV("WAV"),
    MP3("MP3"),
    OGG("OGG"),
    FLAC("FLAC"),
    UNKNOWN("unknown");

    public final String label;

    Format(String label) {
      this.label = label;
    }
  }

  private AudioSniffer() {}

  public static Format detect(byte[] d) {
    // Below 12 bytes the WAVE check at offset 8 cannot fit, so such short data always comes back
    // UNKNOWN.
    if (d.length < 12) return Format.UNKNOWN;
    if (is(d, 0, "RIFF") && is(d, 8, "WAVE")) return Format.WAV;
    if (is(d, 0, "OggS")) return Format.OGG;
    int tag = id3v2Length(d);
    // FLAC may follow an ID3v2 tag. Without a tag, tag is 0 and this checks offset 0.
    if (tag + 4 <= d.length && is(d, tag, "fLaC")) return Format.FLAC;
    // A leading tag that isn't followed by FLAC is taken to mean MP3.
    if (tag > 0) return Format.MP3;
    // Otherwise look for an MPEG audio frame sync (11 set bits) with a
    // non-reserved layer in the first 4 KiB.
    for (int i = 0, end = Math.min(d.length - 1, 4096); i < end; i++) {
      if ((d[i] & 0xFF) == 0xFF
          && (d[i + 1] & 0xE0) == 0xE0
          && (d[i + 1] & 0x06) != 0) {
        return Format.MP3;
      }
    }
    return Format.UNKNOWN;
  }

  /**
   * Total length of a leading ID3v2 tag (header + body + optional footer),
   * or 0 when there isn't one.
   */
  static int id3v2Length(byte[] d) {
    if (d.length < 10 || !is(d, 0, "ID3")) return 0;
    // The ID3v2 size uses 7 bits per byte, so each byte's top bit is dropped. For example, bytes
    // 00 00 02 01 give (2 << 7) | 1 = 257.
    int body =
        ((d[6] & 0x7F) << 21)
            | ((d[7] & 0x7F) << 14)
            | ((d[8] & 0x7F) << 7)
            | (d[9] & 0x7F);
    boolean footer = (d[5] & 0x10) != 0;
    // This is clamped to the data length, so a declared size past the end never yields an offset
    // beyond the data.
    return Math.min(d.length, 10 + body + (footer ? 10 : 0));
  }

  private static boolean is(byte[] d, int at, String magic) {
    if (at + magic.length() > d.length) return false;
    for (int i = 0; i < magic.length(); i++) if (d[at + i] != (byte) magic.charAt(i)) return false;
    return true;
  }
}
