package unnamed

import java.util.concurrent.Future

/** Cancels [future] when the awaiting coroutine is cancelled. */
class FutureCanceller(private val future: Future<*>) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        future.cancel(false)
    }
}
