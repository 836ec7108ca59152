package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

// Context in which a suspending transaction runs
internal suspend fun resolveContext(database: RoomDatabase): CoroutineContext {
    if (database.isOpenInTransaction()) {
        coroutineContext[TransactionElement]?.let {
            // Adding the element's dispatcher replaces the scope's dispatcher, so work stays on
            // the transaction's dispatcher.
            return database.coroutineScope.coroutineContext + it.dispatcher
        }
    }
    return database.coroutineScope.coroutineContext
}

/**
 * Blocks the calling thread until useConnection returns.
 */
fun <R> runTransaction(runInTransaction: RoomDatabase, readOnly: Boolean, claim: Boolean, block: (Any?) -> R): R {
    runInTransaction.assertAccess()
    // Blocking access is refused while a transaction is open outside compatibility mode and
    // suspendingTransactionContext holds a value.
    if (runInTransaction.isOpenInTransaction() && !runInTransaction.isCompatibilityMode() &&
        runInTransaction.suspendingTransactionContext.get() != null
    ) {
        throw IllegalStateException("Cannot access database on a different coroutine context inherited from a suspending transaction.")
    }
    return runBlocking {
        runInTransaction.useConnection(readOnly, claim, block)
    }
}

suspend fun <R> runTransactionSuspending(
    runInTransaction: RoomDatabase,
    readOnly: Boolean,
    block: TransactionBlock<R>,
): R {
    // In compatibility mode with an open transaction and a transaction dispatcher, the block runs
    // inside performTransaction instead of switching context.
    if (runInTransaction.isOpenInTransaction() && runInTransaction.hasTransactionDispatcher() &&
        runInTransaction.isCompatibilityMode()
    ) {
        return runInTransaction.performTransaction(readOnly) {
            block.execute(runInTransaction, readOnly)
        }
    }
    return withContext(resolveContext(runInTransaction)) {
        block.execute(runInTransaction, readOnly)
    }
}
