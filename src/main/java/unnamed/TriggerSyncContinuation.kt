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
suspend fun oh9.syncTriggers(connection: pd9) {
    if (connection.c()) return
    val tableStates = h
    val observerCounts = tableStates.b
    val lock: ReentrantLock = tableStates.a
    lock.lock()
    // Clearing the d flag under the lock means each change is handled once. A table counts as
    // observed when its count is above zero; for example, counts [2,0] against states
    // [false,false] give [ADD, NO_OP].
    val ops: Array<t76.a?>? = try {
        if (!tableStates.d) {
            null
        } else {
            tableStates.d = false
            var changed = false
            val result = arrayOfNulls<t76.a>(observerCounts.size)
            for (i in observerCounts.indices) {
                val observed = observerCounts[i] > 0L
                val observedStates = tableStates.c
                if (observed != observedStates[i]) {
                    observedStates[i] = observed
                    result[i] = if (observed) t76.a.ADD else t76.a.REMOVE
                    changed = true
                } else {
                    result[i] = t76.a.NO_OP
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
        connection.a(pd9.a.IMMEDIATE) { applyTriggerOps(ops, connection) }
    }
}
