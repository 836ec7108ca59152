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
    // isCleared is set before the lock is taken, so a second call closes nothing, but onCleared
    // still runs on every call.
    if (registry != null && !registry.isCleared) {
      registry.isCleared = true
      synchronized(registry.lock) {
        for (closeable in registry.keyedCloseables.values) {
          Registry.closeQuietly(closeable)
        }
        for (closeable in registry.unkeyedCloseables) {
          Registry.closeQuietly(closeable)
        }
        // Keyed closeables stay in the map after closing; only the unkeyed list is emptied.
        registry.unkeyedCloseables.clear()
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
