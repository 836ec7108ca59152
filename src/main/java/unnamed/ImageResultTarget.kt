package unnamed

/**
 * Receives the images of a request: onStart when it starts (the placeholder), onError when it fails (the error
 * image), onSuccess when it succeeds (the result). Each may be null.
 */
interface ImageResultTarget {
    fun onStart(result: Image?)

    fun onError(result: Image?)

    fun onSuccess(result: Image?)
}
