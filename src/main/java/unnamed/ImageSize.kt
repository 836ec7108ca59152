package unnamed

/** A size given by its two extents. */
data class ImageSize(val width: Extent, val height: Extent)
