package unnamed

import kotlin.jvm.functions.Function1

/**
 * Runs [block] against the raw connection held by this scope.
 */
internal suspend fun <R> ConnectionScope.performOnConnection(block: Function1<Any?, R>): R {
    // If this scope is not a PooledScope, the cast throws ClassCastException.
    return block.invoke((this as PooledScope).rawConnection())
}
