package unnamed

import kotlin.coroutines.Continuation

internal class QueryInterceptorSuspend protected constructor() : SuspendLambdaBase(0, null), Function2<Any?, Any?, Any?> {
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        throw NullPointerException()
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Arguments of the wrong type fail here with ClassCastException.
        p1 as CoroutineScopeRef
        p2 as Continuation<*>
        throw NullPointerException()
    }

    override fun invokeSuspend(result: Any?): Any? {
        // Rethrows a failed result first, so a failure passed on resume propagates.
        ResultSupport.throwOnFailure(result)
        throw NullPointerException()
    }
}
