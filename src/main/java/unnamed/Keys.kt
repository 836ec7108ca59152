/*
 * Defines four static TypedOptions keys: an Int made with -1, three nullable ones made with null.
 */
package unnamed

object Keys {
    @JvmField val firstKey = TypedOptions.Key<Int>(-1)
    @JvmField val secondKey = TypedOptions.Key<Boolean?>(null)
    @JvmField val thirdKey = TypedOptions.Key<String?>(null)
    @JvmField val fourthKey = TypedOptions.Key<String?>(null)
}
