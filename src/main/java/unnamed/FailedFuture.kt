package unnamed

/** A future that can tell its failure, or null, without blocking. */
interface FailedFuture {
    fun getFailure(): Throwable?
}
