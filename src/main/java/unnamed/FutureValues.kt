package unnamed

import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/** Reads a finished future's value, waiting through interrupts and restoring the flag after. */
object FutureValues {
    @JvmStatic
    @Throws(ExecutionException::class)
    fun <V> getUninterruptibly(future: Future<V>): V {
        var interrupted = false
        try {
            while (true) {
                try {
                    return future.get()
                } catch (e: InterruptedException) {
                    interrupted = true
                }
            }
        } finally {
            if (interrupted) Thread.currentThread().interrupt()
        }
    }
}
