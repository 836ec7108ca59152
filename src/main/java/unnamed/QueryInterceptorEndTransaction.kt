/*
 * Suspend lambda that reports an END TRANSACTION statement, with no bind arguments, to the
 * database's query callback. invoke builds a new instance through create and runs invokeSuspend at
 * once with a successful Unit result. invokeSuspend rethrows a failed result before it calls the
 * callback.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.DebugMetadata
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import kotlinx.coroutines.CoroutineScope

@DebugMetadata(
    c = "androidx.room.support.QueryInterceptorDatabase\$endTransaction\$1",
    f = "QueryInterceptorDatabase.android.kt",
    l = [],
    m = "invokeSuspend"
)
internal class QueryInterceptorEndTransaction(
    private val database: QueryInterceptorDatabase,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Each start gets its own instance that carries the same database.
        return QueryInterceptorEndTransaction(database, completion as Continuation<Any?>)
    }

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        return (create(scope, continuation) as QueryInterceptorEndTransaction).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.throwOnFailure()
        database.queryCallback.onQuery("END TRANSACTION", emptyList())
        return Unit
    }
}
