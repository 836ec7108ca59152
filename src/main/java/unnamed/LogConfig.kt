package unnamed

/** Logging defaults. */
object LogConfig {
    const val DEFAULT_FLAGS: Int = 0
}
