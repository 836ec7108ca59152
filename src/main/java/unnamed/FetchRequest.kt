package unnamed

/** The data an image request loads: a file of image data. */
typealias SourceData = ImageSource

/**
 * An image request: the [source] to load, the [options] to load it with, and the [target] that
 * gets the [placeholder] when it starts and the image when it ends.
 */
class FetchRequest(
    @JvmField val source: SourceData,
    @JvmField val options: FetchOptions = FetchOptions(),
    @JvmField val target: ImageResultTarget? = null,
    @JvmField val placeholder: Image? = null,
)
