/*
 * Works out which tracked tables changed their observed state and applies the matching trigger
 * changes on a connection.
 */
package unnamed

import java.util.concurrent.locks.ReentrantLock

/**
 * Syncs the tracked tables' triggers on [connection] unless it is already inside a transaction,
 * applying only the tables whose observed state changed.
 */
suspend fun InvalidationTracker.syncTriggers(connection: PooledConnection) {
    if (connection.inTransaction()) return
    val tableStates = observedTableStates
    val observerCounts = tableStates.tableObserversCount
    val lock: ReentrantLock = tableStates.lock
    lock.lock()
    // Clearing the needsSync flag under the lock means each change is handled once. A table counts as
    // observed when its count is above zero; for example, counts [2,0] against states
    // [false,false] give [ADD, NO_OP].
    val ops: Array<ObservedTableStates.ObserveOp?>? = try {
        if (!tableStates.needsSync) {
            null
        } else {
            tableStates.needsSync = false
            var changed = false
            val result = arrayOfNulls<ObservedTableStates.ObserveOp>(observerCounts.size)
            for (i in observerCounts.indices) {
                val observed = observerCounts[i] > 0L
                val observedStates = tableStates.tableObservedState
                if (observed != observedStates[i]) {
                    observedStates[i] = observed
                    result[i] = if (observed) ObservedTableStates.ObserveOp.ADD else ObservedTableStates.ObserveOp.REMOVE
                    changed = true
                } else {
                    result[i] = ObservedTableStates.ObserveOp.NO_OP
                }
            }
            if (changed) result else null
        }
    } finally {
        lock.unlock()
    }
    // The ops are applied outside the lock, in an IMMEDIATE transaction, and only when some table
    // changed.
    if (ops != null) {
        connection.withTransaction(PooledConnection.TransactionType.IMMEDIATE) { applyTriggerOps(ops, connection) }
    }
}
