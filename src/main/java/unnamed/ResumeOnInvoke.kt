/*
 * A callback that resumes the waiting continuation with Unit and ignores any throwable it is
 * given.
 */
package unnamed

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class ResumeOnInvoke(val continuation: CancellableContinuation<Unit>) : Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?) {
        continuation.resume(Unit)
    }
}
