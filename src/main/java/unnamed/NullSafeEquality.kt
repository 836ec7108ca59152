package unnamed

/** Null-safe equality of two values. */
object NullSafeEquality {
    @JvmStatic
    fun areEqual(first: Any?, second: Any?): Boolean = first == second
}
