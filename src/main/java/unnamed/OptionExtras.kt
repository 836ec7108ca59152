package unnamed

object OptionExtras {
    /** The value set for [key] in [options], or the key's default. */
    @Suppress("UNCHECKED_CAST")
    fun <T> read(options: FetchOptions, key: TypedOptions.Key<T>): T =
        if (options.extras.containsKey(key)) options.extras[key] as T else key.defaultValue
}
