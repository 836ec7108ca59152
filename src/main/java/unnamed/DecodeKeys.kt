package unnamed

object DecodeKeys {
    @JvmField
    val bufferKey = TypedOptions.Key(DefaultOption.DEFAULT)

    /**
     * The default ImageSize, with two fixed 4096 extents, is created once when DecodeKeys
     * loads.
     */
    @JvmField
    val maxSizeKey = TypedOptions.Key(ImageSize(Extent.Fixed(4096), Extent.Fixed(4096)))

    @JvmField
    val falseKey: TypedOptions.Key<Boolean> = TypedOptions.Key(false)

    @JvmField
    val trueKey: TypedOptions.Key<Boolean> = TypedOptions.Key(true)
}
