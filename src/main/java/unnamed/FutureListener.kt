package unnamed

/** Told the outcome of a future. */
interface FutureListener {
    fun onSuccess(result: Any?)

    fun onFailure(t: Throwable)
}
