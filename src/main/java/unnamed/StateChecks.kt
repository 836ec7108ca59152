package unnamed

/** Checks of an object's state. */
object StateChecks {
    @JvmStatic
    fun checkState(condition: Boolean) {
        if (!condition) throw IllegalStateException()
    }
}
