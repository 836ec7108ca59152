package unnamed

object RequestKeys2 {
    @JvmField
    val bufferKey = TypedOptions.Key(DefaultOption.DEFAULT)

    /**
     * The default PooledCache, with two fixed 4096 extents, is created once when RequestKeys2
     * loads.
     */
    @JvmField
    val cacheKey = TypedOptions.Key(PooledCache(Extent.Fixed(4096), Extent.Fixed(4096)))

    @JvmField
    val falseKey: TypedOptions.Key<Boolean> = TypedOptions.Key(false)

    @JvmField
    val trueKey: TypedOptions.Key<Boolean> = TypedOptions.Key(true)
}
