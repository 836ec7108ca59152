package unnamed

/**
 * A session: its id, the id of the first session of its chain, how many sessions came before it
 * in that chain, and when it started (microseconds since the epoch).
 */
data class Session(val sessionId: String, val rootId: String, val depth: Int, val timeStamp: Long)
