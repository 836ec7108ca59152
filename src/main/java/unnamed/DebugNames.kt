package unnamed

/** Names a continuation in stack traces by its class. */
object DebugNames {
    @JvmStatic
    fun describe(continuation: Any): String? = continuation.javaClass.name
}
