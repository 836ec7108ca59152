package unnamed

/** Called with the cause, or null, when the work it is attached to is cancelled. */
interface CancelHandler {
    fun onCancel(cause: Throwable?)
}
