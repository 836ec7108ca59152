package unnamed

/** A handler that gets the failure, if any, when a job completes and it is enabled. */
abstract class CompletionHandlerNode {
    abstract val isEnabled: Boolean

    abstract fun handleException(e: Throwable?)
}
