package unnamed

/** A size given by its two extents. */
data class PooledCache(val width: Extent, val height: Extent)
