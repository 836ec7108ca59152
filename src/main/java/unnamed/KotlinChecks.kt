package unnamed

/** Checks that the compiled code relies on. */
object KotlinChecks {
    @JvmStatic
    fun throwUnreachable(): Nothing = throw IllegalStateException("This code is supposed to be unreachable.")
}
