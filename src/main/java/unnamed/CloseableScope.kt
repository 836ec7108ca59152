package unnamed

/**
 * Base class that closes its registered closeables when cleared.
 */
abstract class CloseableScope {
  @JvmField
  val closeables: Registry? = Registry()

  /** Closes all added closeables. */
  fun closeAll() {
    val registry = closeables
    // closed is set before the lock is taken, so a second call closes nothing, but onCleared
    // still runs on every call.
    if (registry != null && !registry.closed) {
      registry.closed = true
      synchronized(registry.lock) {
        for (closeable in registry.taggedValues.values) {
          Registry.closeQuietly(closeable as? AutoCloseable)
        }
        for (closeable in registry.closeables) {
          Registry.closeQuietly(closeable)
        }
        // Keyed closeables stay in the map after closing; only the unkeyed list is emptied.
        registry.closeables.clear()
      }
    }
    onCleared()
  }

  /**
   * Called after the closeables have been closed.
   */
  open fun onCleared() {
    // no-op default
  }
}
