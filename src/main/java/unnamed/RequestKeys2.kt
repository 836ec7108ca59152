package unnamed

object RequestKeys2 {
    @JvmField
    val bufferKey = ValueStore.Key(DefaultSetting.DEFAULT)

    /**
     * The default PooledCache, with two fixed 4096 extents, is created once when RequestKeys2
     * loads.
     */
    @JvmField
    val cacheKey = ValueStore.Key(PooledCache(Extent.Fixed(4096), Extent.Fixed(4096)))

    @JvmField
    val falseKey: ValueStore.Key<Boolean> = ValueStore.Key(false)

    @JvmField
    val trueKey: ValueStore.Key<Boolean> = ValueStore.Key(true)
}
