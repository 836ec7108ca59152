package unnamed

/**
 * An image request: the [source] to load, the [options] to load it with, and the [target] that
 * gets the [placeholder] when it starts and the image when it ends.
 */
class FetchRequest(
    @JvmField val source: ImageSource,
    @JvmField val options: FetchOptions = FetchOptions(),
    @JvmField val target: ImageResultTarget? = null,
    @JvmField val placeholder: Image? = null,
)
