@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation as nf1
import kotlin.coroutines.jvm.internal.DebugMetadata as xu1
import kotlin.coroutines.jvm.internal.SuspendLambda as ty8

@xu1(
    c = "kotlinx.coroutines.selects.UnbiasedSelectBuilderImpl\$initSelectResult\$1",
    f = "SelectOld.kt",
    l = [67],
    m = "invokeSuspend",
    v = 1
)
/**
 * create, invoke and invokeSuspend always throw NullPointerException.
 */
internal class kq9 protected constructor() : ty8(0, null), Function2<Any?, Any?, Any?> {
    override fun create(value: Any?, completion: nf1<*>): nf1<Unit> {
        throw NullPointerException()
    }

    override fun invoke(scope: Any?, completion: Any?): Any? {
        throw NullPointerException()
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        throw NullPointerException()
    }
}
