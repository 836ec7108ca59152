/*
 * Bridges a finished Guava future into a suspended coroutine, run as the future's completion
 * callback.
 */
package unnamed

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/** Runs when [future] is done and resumes [continuation] with its value, its failure, or cancellation. */
class FutureResumer(
    private val future: ListenableFuture<*>,
    private val continuation: CancellableContinuation<Any?>
) : Runnable {
    override fun run() {
        // A cancelled future cancels the coroutine rather than calling get, which would throw.
        if (future.isCancelled) {
            continuation.cancel()
            return
        }
        try {
            continuation.resume(FutureValues.getUninterruptibly(future))
        } catch (e: ExecutionException) {
            // The future's own failure is unwrapped from ExecutionException, so the coroutine sees
            // the original exception.
            continuation.resumeWithException(e.cause ?: e)
        } catch (e: CancellationException) {
            continuation.cancel(e)
        }
    }
}
