package unnamed

import kotlin.jvm.functions.Function1

/**
 * Runs [block] against the raw connection held by this scope.
 */
internal suspend fun <R> PooledConnection.performOnConnection(block: Function1<Any?, R>): R {
    // If this connection is not a ConnectionWrapper, the cast throws ClassCastException.
    return block.invoke((this as ConnectionWrapper).unwrap())
}
