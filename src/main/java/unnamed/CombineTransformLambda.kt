/*
 * Declares a two-argument suspend lambda whose create, invoke and invokeSuspend all end by
 * throwing NullPointerException, so no call on it returns a value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure

internal class CombineTransformLambda protected constructor() : SuspendLambda(0, null), Function2<Any?, Any?, Any?> {

    override fun create(
        value: Any?,
        completion: Continuation<*>
    ): Continuation<Unit> {
        throw NullPointerException()
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        throw NullPointerException()
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // A failure carried in result is rethrown here, before the NullPointerException.
        result.throwOnFailure()
        throw NullPointerException()
    }
}
