/*
 * A suspending extension on TaskScope that takes no parameters and returns no result.
 */
package unnamed

internal suspend fun TaskScope.tracksHealth() {
    throw NullPointerException()
}
