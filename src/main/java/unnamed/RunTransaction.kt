/*
 * Chooses how Room database work runs with respect to transactions. The blocking path refuses
 * calls made under a suspending transaction context and then runs the block on a connection. The
 * suspending path either hands off to performTransaction or switches to a context derived from the
 * database scope.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

// Context in which a suspending transaction runs
internal suspend fun resolveContext(database: RoomDatabase): CoroutineContext {
    // Inside an open transaction, the current coroutine's TransactionElement dispatcher is added
    // to the database scope context, keeping the block on that transaction's dispatcher.
    if (database.isOpenInTransaction()) {
        coroutineContext[TransactionElement]?.let {
            return database.coroutineScope.coroutineContext + it.dispatcher
        }
    }
    return database.coroutineScope.coroutineContext
}

fun <R> runTransaction(database: RoomDatabase, readOnly: Boolean, claim: Boolean, block: (Any?) -> R): R {
    database.assertAccess()
    // Blocking access throws when a suspending transaction context is recorded and compatibility
    // mode is off.
    if (database.isOpenInTransaction() && !database.isCompatibilityMode() &&
        database.suspendingTransactionContext.get() != null
    ) {
        throw IllegalStateException("Cannot access database on a different coroutine context inherited from a suspending transaction.")
    }
    return runBlocking {
        database.useConnection(readOnly, claim, block)
    }
}

suspend fun <R> runTransactionSuspending(
    database: RoomDatabase,
    readOnly: Boolean,
    block: TransactionBlock<R>,
): R {
    // Only in compatibility mode, with both an open transaction and a transaction dispatcher, does
    // the block go through performTransaction.
    if (database.isOpenInTransaction() && database.hasTransactionDispatcher() &&
        database.isCompatibilityMode()
    ) {
        return database.performTransaction(readOnly) {
            block.execute(database, readOnly)
        }
    }
    return withContext(resolveContext(database)) {
        block.execute(database, readOnly)
    }
}
