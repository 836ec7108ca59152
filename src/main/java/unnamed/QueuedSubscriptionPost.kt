package unnamed

/** A queued subscription POST together with its retry state. */
data class QueuedSubscriptionPost(
    val purchaseToken: String,
    val body: String,
    val retryCount: Int,
    val nextRetryTime: Long
)
