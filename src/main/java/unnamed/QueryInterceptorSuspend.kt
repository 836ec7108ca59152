/*
 * A suspend lambda with no parameters of its own whose create, invoke and invokeSuspend all end by
 * throwing NullPointerException. Before that, invoke casts its arguments to CoroutineScope and
 * Continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import kotlinx.coroutines.CoroutineScope

internal class QueryInterceptorSuspend protected constructor() : SuspendLambda(0, null), Function2<Any?, Any?, Any?> {
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        throw NullPointerException()
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        p1 as CoroutineScope
        p2 as Continuation<*>
        throw NullPointerException()
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // A failed result throws its own exception before the NullPointerException is reached.
        result.throwOnFailure()
        throw NullPointerException()
    }
}
