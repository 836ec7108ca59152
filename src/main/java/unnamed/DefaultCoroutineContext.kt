package unnamed

/**
 * A single shared instance; all its behavior comes from sy7.
 */
object DefaultCoroutineContext : sy7()
