package unnamed

/** The wall clock, read as a [Reading] in microseconds since the epoch. */
fun interface WallClock {
    fun now(): Reading

    data class Reading(val timestamp: Long)
}
