/*
 * Throws NullPointerException on every call, before any suspension point.
 */
package unnamed

internal suspend fun reportWhenComplete() {
    throw NullPointerException()
}
