package unnamed

/**
 * Creates sessions with a fresh ID, carrying the root ID and depth over from a previous session.
 */
@Injectable
class SessionIdFactory(
    val clock: WallClock, // Used to get a timestamp
    val idSource: IdGenerator // Something we can call .toString from which produces a new session ID
) {
    fun createSession(previousSession: Session?): Session {
        // Hyphens are removed and letters lowercased, so "AB-12" becomes "ab12".
        val sessionId = idSource.next().toString().replace("-", "").lowercase()
        // A first session is its own root with depth 0; each follow-on session adds one to the
        // depth.
        val rootSessionId = previousSession?.rootId ?: sessionId
        val sessionIndex = if (previousSession != null) previousSession.depth + 1 else 0
        val sessionTimeStamp = clock.now().timestamp

        return Session(
            sessionId = sessionId,
            rootId = rootSessionId,
            depth = sessionIndex,
            timeStamp = sessionTimeStamp
        )
    }
}
