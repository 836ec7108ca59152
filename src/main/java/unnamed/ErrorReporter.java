package unnamed;

/** Reports a failure the caller can't go on from: it throws, so no caller carries on with a missing value. */
final class ErrorReporter {
    private ErrorReporter() {
    }

    static void reportError(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }
}
