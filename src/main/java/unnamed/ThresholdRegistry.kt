package unnamed

import java.util.concurrent.ConcurrentHashMap

object ThresholdRegistry {
    private const val MAX_SESSIONS = 100

    private val thresholds = ConcurrentHashMap<String, Int>()

    /**
     * Once 100 sessions are stored, every entry is dropped before the new one is added. A null
     * threshold is stored as 0, which any non-negative count passes.
     */
    @JvmStatic
    fun setThreshold(sessionId: String, threshold: Int?) {
        // Cap registration to prevent unbounded memory growth
        if (thresholds.size >= MAX_SESSIONS) thresholds.clear()
        thresholds[sessionId] = threshold ?: 0
    }

    /**
     * A session with no stored threshold, or one already checked, passes.
     */
    @JvmStatic
    fun passesThreshold(eventCount: Int, sessionId: String): Boolean {
        // Single-use: the stored threshold is consumed by the check
        val threshold = thresholds.remove(sessionId) ?: return true
        return eventCount >= threshold
    }
}
