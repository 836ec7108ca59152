package unnamed

/** Null-safe equality of two values. */
object zn {
    @JvmStatic
    fun g(first: Any?, second: Any?): Boolean = first == second
}
