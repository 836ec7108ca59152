package unnamed

import java.util.concurrent.CompletableFuture

/** Futures completed by hand. */
class FutureSupport {
    /** A future whose value or failure is set by its owner. */
    class SettableResult<T> : CompletableFuture<T>()
}
