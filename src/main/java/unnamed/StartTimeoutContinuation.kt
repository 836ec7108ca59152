/*
 * Suspend lambda that waits for the retry manager's timeout and then, if loading has not finished,
 * logs a warning and calls handleTimeout. invokeSuspend is a two-state machine. With label 0 it
 * starts the delay and returns COROUTINE_SUSPENDED when the delay suspends. On resumption it
 * re-enters with label 1 and goes on to the check. The delay is started through delayFunction,
 * with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import com.zaldeno.core.ads.AdHelper
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.DebugMetadata
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** [delay] in a form that can be started with an explicit continuation. */
private val delayFunction: suspend Long.() -> Unit = ::delay

/**
 * Waits for the retry manager's timeout; if loading hasn't finished by then,
 * logs the timeout and hands it to the retry manager.
 */
@DebugMetadata(
    c = "com.zaldeno.core.ads.AdHelper\$RetryManager\$startTimeout\$1",
    f = "AdHelper.kt",
    l = [249],
    m = "invokeSuspend"
)
internal class StartTimeoutContinuation(
    private val retryManager: AdHelper.RetryManager,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    @JvmField
    var label = 0

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return StartTimeoutContinuation(retryManager, completion as Continuation<Any?>)
    }

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        return (create(scope, continuation) as StartTimeoutContinuation).invokeSuspend(Result.success(Unit))
    }

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        val label = this.label
        if (label != 0) {
            if (label != 1) {
                CoroutineUtils.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            result.throwOnFailure()
        } else {
            result.throwOnFailure()
            val timeoutMs = retryManager.timeoutMs
            // Setting label to 1 before the delay starts makes resumption skip the delay. If the
            // delay completes without suspending, control falls straight through to the check.
            this.label = 1
            if (delayFunction.startCoroutineUninterceptedOrReturn(timeoutMs, this as Continuation<Unit>) === suspended) {
                return suspended
            }
        }
        // loadFinished is read after the wait, so a load that finished during the delay causes no
        // timeout.
        if (!retryManager.loadFinished) {
            AppLog.warning("${retryManager.adName} load timed out after ${retryManager.timeoutMs}ms")
            retryManager.handleTimeout()
        }
        return Unit
    }
}
