package unnamed

/** An image request being decoded, with its options. */
class DecodeRequest(@JvmField val options: FetchOptions)
