/*
 * Suspends until a ListenableFuture is done. A future that is already done gives its value without
 * suspending, and its failure is rethrown as the underlying cause. Otherwise a FutureResumer is
 * added as a same-thread listener, and cancelling the coroutine invokes a FutureCanceller.
 */
package unnamed

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.suspendCancellableCoroutine

object AwaitFutures {
    @JvmStatic
    suspend fun awaitFuture(future: ListenableFuture<*>): Any? {
        try {
            if (future.isDone) {
                return FutureValues.getUninterruptibly(future)
            }
        } catch (e: ExecutionException) {
            throw e.cause!!
        }
        return suspendCancellableCoroutine<Any?> { continuation ->
            future.addListener(FutureResumer(future, continuation), SameThreadExecutor.INSTANCE)
            continuation.invokeOnCancellation(FutureCanceller(future))
        }
    }
}
