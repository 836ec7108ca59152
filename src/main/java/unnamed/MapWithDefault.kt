package unnamed

/** A map that answers a key it does not hold with a default value. */
interface MapWithDefault<K, out V> : Map<K, V> {
    fun getOrImplicitDefault(key: K): V
}
