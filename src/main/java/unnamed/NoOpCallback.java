package unnamed;

/**
 * Implements Callback with an empty body and adds no members of its own.
 */
public final class NoOpCallback implements Callback {}
