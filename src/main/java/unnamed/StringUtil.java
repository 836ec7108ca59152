package unnamed;

/** String joining without separators. */
public final class StringUtil {
  private StringUtil() {}

  public static String concat(String... parts) {
    return String.join("", parts);
  }
}
