/*
 * A suspend lambda of arity 0 that also implements a two-argument Function2. Its @DebugMetadata
 * ties it to the select builder's initSelectResult lambda in coroutine debug info. The file-level
 * suppression is what allows use of the internal SuspendLambda and DebugMetadata types.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.DebugMetadata
import kotlin.coroutines.jvm.internal.SuspendLambda

@DebugMetadata(
    c = "kotlinx.coroutines.selects.UnbiasedSelectBuilderImpl\$initSelectResult\$1",
    f = "SelectOld.kt",
    l = [67],
    m = "invokeSuspend",
    v = 1
)
/**
 * create, invoke and invokeSuspend always throw NullPointerException.
 */
internal class InitSelectResultLambda protected constructor() : SuspendLambda(0, null), Function2<Any?, Any?, Any?> {
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        throw NullPointerException()
    }

    override fun invoke(scope: Any?, completion: Any?): Any? {
        throw NullPointerException()
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        throw NullPointerException()
    }
}
