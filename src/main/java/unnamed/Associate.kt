/*
 * Declares associate, a suspending generic function typed to return a Map from K to V.
 */
package unnamed

suspend fun <T, K, V> associate(): Map<K, V> {
    val destination = LinkedHashMap<K, V>()
    throw NullPointerException()
}
