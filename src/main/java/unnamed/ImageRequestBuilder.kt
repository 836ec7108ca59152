package unnamed

/** An image request being decoded, with its options. */
class ImageRequestBuilder(@JvmField val options: FetchOptions)
