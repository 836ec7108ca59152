/*
 * Both methods return the argument unchanged when it is not null; requireNonNull delegates to
 * checkNotNull, so both fail with the same "null reference" message.
 */
package unnamed;

/** Null checks that fail with a NullPointerException. */
public final class Checks {
    private Checks() {}

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }

    public static <T> T requireNonNull(T value) {
        return checkNotNull(value);
    }
}
