package unnamed

/**
 * A byte string held in segments. [directory] holds, for each segment, the end offset of the
 * segment in the whole string (ascending), followed by the segment's start position.
 */
class SegmentedBytes(
    @JvmField val segments: Array<ByteArray>,
    @JvmField val directory: IntArray,
)
