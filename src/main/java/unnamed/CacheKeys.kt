package unnamed

/**
 * Keys with their default values.
 */
object CacheKeys {
    @JvmField
    val intKey: ValueStore.Key<Int> = ValueStore.Key(4)

    @JvmField
    val objectKey = ValueStore.Key(DefaultOption.DEFAULT)

    @JvmField
    val booleanKey: ValueStore.Key<Boolean> = ValueStore.Key(true)

    @JvmField
    val doubleKey: ValueStore.Key<Double> = ValueStore.Key(1.0)
}
