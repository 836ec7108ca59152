package unnamed

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * How many observers each tracked table has, and whether its triggers are in place. All fields are
 * guarded by [lock]; [needsSync] is set when an observer count changed since the last sync.
 */
class ObservedTableStates(size: Int) {
    enum class ObserveOp { NO_OP, ADD, REMOVE }

    @JvmField val lock = ReentrantLock()
    @JvmField val tableObserversCount = LongArray(size)
    @JvmField val tableObservedState = BooleanArray(size)
    @JvmField var needsSync = false

    /** Counts one more observer of each table; true when a table gets its first observer. */
    fun onObserverAdded(tableIds: IntArray): Boolean = lock.withLock {
        var firstObserver = false
        for (id in tableIds) {
            if (tableObserversCount[id]++ == 0L) {
                firstObserver = true
                needsSync = true
            }
        }
        firstObserver
    }
}
