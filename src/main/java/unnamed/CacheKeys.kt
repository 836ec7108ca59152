/*
 * Holds four shared TypedOptions.Key instances, each built once when the object loads, with the
 * defaults 4, DefaultOption.DEFAULT, true and 1.0.
 */
package unnamed

/**
 * Keys with their default values.
 */
object CacheKeys {
    @JvmField
    val intKey: TypedOptions.Key<Int> = TypedOptions.Key(4)

    @JvmField
    val objectKey = TypedOptions.Key(DefaultOption.DEFAULT)

    @JvmField
    val booleanKey: TypedOptions.Key<Boolean> = TypedOptions.Key(true)

    @JvmField
    val doubleKey: TypedOptions.Key<Double> = TypedOptions.Key(1.0)
}
