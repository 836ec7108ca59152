/*
 * Holds one lazily created value, built by ListenerAdapter(11) on first access.
 */
package unnamed

object Defaults {
    @JvmField
    val cachedValue = lazy(ListenerAdapter(11))
}
