/*
 * Declared to return Any, yet every call throws NullPointerException immediately.
 */
package unnamed

internal suspend fun requestReview(): Any {
    throw NullPointerException()
}
