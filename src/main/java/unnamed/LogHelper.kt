package unnamed

/** Reports an exception that the caller swallows. */
object LogHelper {
    @JvmStatic
    fun report(e: Exception) {
        System.err.println("Exception while closing: $e")
    }
}
