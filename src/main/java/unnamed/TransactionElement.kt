package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/** Marks a coroutine that runs inside a database transaction, on the transaction's [dispatcher]. */
class TransactionElement(@JvmField val dispatcher: CoroutineDispatcher) : CoroutineContext.Element {
    companion object Key : CoroutineContext.Key<TransactionElement>

    override val key: CoroutineContext.Key<TransactionElement>
        get() = Key
}
