package unnamed

/**
 * A single shared instance; all its behavior comes from EmptyCoroutineContextBase.
 */
object DefaultCoroutineContext : EmptyCoroutineContextBase()
