/*
 * Runs a callable on the unwrapped connection, inside a transaction when requiresTransaction is
 * set. There, checkTransaction picks DEFERRED over IMMEDIATE, and IMMEDIATE work started outside
 * an open transaction syncs the invalidation tracker before running.
 */
package unnamed

internal suspend fun <T> RoomDatabase.blockingPerform(
    source: PooledConnection,
    callable: (Any?) -> T,
    requiresTransaction: Boolean,
    checkTransaction: Boolean
): T {
    if (!requiresTransaction) {
        val db = (source as ConnectionWrapper).unwrap()
        return callable(db)
    } else {
        val txType = if (checkTransaction) PooledConnection.TransactionType.DEFERRED else PooledConnection.TransactionType.IMMEDIATE
        if (!checkTransaction &&
            !source.inTransaction()
        ) {
            invalidationTracker.sync()
        }
        val result = source.withTransaction(txType) { txDb ->
            callable((txDb as ConnectionWrapper).unwrap())
        }
        // Checked again after the transaction ends, so nested calls leave the asynchronous refresh
        // to the outermost one.
        if (!checkTransaction &&
            !source.inTransaction()
        ) {
            invalidationTracker.refreshAsync()
        }
        return result
    }
}
