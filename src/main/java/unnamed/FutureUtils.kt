package unnamed

import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/** Helpers of finished futures. */
object FutureUtils {
    /** The value of [future], which must be done; a failure comes as ExecutionException. */
    @JvmStatic
    @Throws(ExecutionException::class)
    fun <V> getDone(future: Future<V>): V {
        check(future.isDone) { "Future was expected to be done: $future" }
        return FutureValues.getUninterruptibly(future)
    }
}
