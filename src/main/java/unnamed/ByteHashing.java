package unnamed;

/** Content hash of byte ranges. */
public final class ByteHashing {
  private ByteHashing() {}

  /** Continues hash {@code h} over {@code length} bytes of {@code bytes} from {@code offset}. */
  public static int hash(int h, byte[] bytes, int offset, int length) {
    for (int i = offset; i < offset + length; i++) {
      h = h * 31 + bytes[i];
    }
    return h;
  }
}
