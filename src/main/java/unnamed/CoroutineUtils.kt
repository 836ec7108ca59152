package unnamed

/** Failures raised by hand-written coroutine state machines. */
object CoroutineUtils {
    @JvmStatic
    fun illegalState(message: String): Nothing = throw IllegalStateException(message)
}
