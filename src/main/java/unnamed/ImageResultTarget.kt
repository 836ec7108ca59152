package unnamed

/**
 * Receives the images of a request: b when it starts (the placeholder), c when it fails (the error
 * image), e when it succeeds (the result). Each may be null.
 */
interface ImageResultTarget {
    fun b(result: Image?)

    fun c(result: Image?)

    fun e(result: Image?)
}
