package unnamed

import android.database.sqlite.SQLiteDatabase
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * A database on one framework connection, which serves readers and writers alike, with the
 * transaction and invalidation state kept for it. [tableNames] are the tables the
 * [invalidationTracker] can observe. In compatibility mode, suspending transactions run through
 * [performTransaction] on [transactionDispatcher].
 */
open class RoomDatabase(
    database: SQLiteDatabase,
    tableNames: Array<String>,
    @JvmField val coroutineScope: CoroutineScope,
    private val transactionDispatcher: CoroutineDispatcher? = null,
    private val compatibilityMode: Boolean = true,
) {
    internal val connection = ConnectionWrapper(database)

    @JvmField
    val invalidationTracker = InvalidationTracker(this, tableNames)

    /** The context of the suspending transaction that owns this thread, if any. */
    @JvmField
    val suspendingTransactionContext = ThreadLocal<CoroutineContext?>()

    fun isOpenInTransaction(): Boolean = connection.unwrap().let { it.isOpen && it.inTransaction() }

    fun assertAccess() = check(connection.unwrap().isOpen) { "Cannot access a closed database." }

    fun isCompatibilityMode(): Boolean = compatibilityMode

    fun hasTransactionDispatcher(): Boolean = transactionDispatcher != null

    @Suppress("UNUSED_PARAMETER")
    suspend fun <R> useConnection(readOnly: Boolean, claim: Boolean, block: (PooledConnection) -> R): R =
        block(connection)

    /** Runs [block] in a transaction on the transaction dispatcher, which a framework transaction needs: it belongs to one thread. */
    suspend fun <R> performTransaction(readOnly: Boolean, block: suspend () -> R): R {
        val dispatcher = checkNotNull(transactionDispatcher) { "No transaction dispatcher" }
        return withContext(dispatcher + TransactionElement(dispatcher)) {
            val type = if (readOnly) PooledConnection.TransactionType.DEFERRED else PooledConnection.TransactionType.IMMEDIATE
            connection.withTransaction(type) { block() }
        }
    }
}
