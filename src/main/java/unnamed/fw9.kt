package unnamed

/** Throws failures with a message. */
object fw9 {
    @JvmStatic
    fun i(message: String): Nothing = throw IllegalStateException(message)
}
