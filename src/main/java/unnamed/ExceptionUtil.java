package unnamed;

/** Turns a checked failure that should never happen into an unchecked one. */
public final class ExceptionUtil {
  private ExceptionUtil() {}

  public static void fail(String message, Throwable cause) {
    throw new RuntimeException(message, cause);
  }
}
