package unnamed

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.NoSuchElementException

/**
 * Returns an empty read-only map.
 */
public fun <K, V> emptyMap(): Map<K, V> = kotlin.collections.emptyMap()

/**
 * Returns the value for the given key, or throws [NoSuchElementException] when the key is missing.
 * A [MapWithDefault] answers a missing key with its default value.
 */
@Suppress("UNCHECKED_CAST")
public fun <K, V> getOrImplicitDefault(key: K, map: Map<K, V>): V {
    // A MapWithDefault answers a missing key with its default.
    if (map is MapWithDefault) {
        return map.getOrImplicitDefault(key)
    }
    val value = map[key]
    // A null value is ambiguous, so containsKey tells a key mapped to null apart from an absent
    // key.
    if (value == null && !map.containsKey(key)) {
        throw NoSuchElementException("Key $key is missing in the map.")
    }
    // Unchecked cast: a present key mapped to null returns null even when V is non-null.
    return value as V
}

/**
 * Returns a new hash map with the specified contents, given as a list of pairs
 * where the first value is the key and the second is the value.
 *
 * If multiple pairs have the same key, the resulting map will contain the value from the last of those pairs.
 */
public fun <K, V> hashMapOf(vararg pairs: Pair<K, V>): HashMap<K, V>
        = pairs.toMap(HashMap<K, V>(mapCapacity(pairs.size)))

/**
 * Sizes a hash map so expectedSize entries fit under the 0.75 load factor: 12 gives 12 / 0.75 + 1
 * = 17.
 */
@PublishedApi
internal fun mapCapacity(expectedSize: Int): Int {
    // We are not coercing the value to a valid one and not throwing an exception. It is up to the caller to
    // properly handle negative values.
    return if (expectedSize < 0) {
        expectedSize
    } else if (expectedSize < 3) {
        // Below 3 it just adds one, so 0 gives 1 and 2 gives 3.
        expectedSize + 1
    } else if (expectedSize < 1073741824) {
        ((expectedSize / 0.75F) + 1.0F).toInt()
    } else {
        // From 2^30 upward the capacity is pinned to Int.MAX_VALUE.
        Int.MAX_VALUE
    }
}

/**
 * Returns new optimized immutable map containing given key-value [pair].
 *
 */
public fun <K, V> singletonMapOf(pair: Pair<K, V>): Map<K, V>
        = java.util.Collections.singletonMap(pair.first, pair.second)

/**
 * Returns a new read-only map with the specified contents, given as a list of pairs
 * where the first value is the key and the second is the value.
 *
 * If multiple pairs have the same key, the resulting map will contain the value from the last of those pairs.
 *
 * Entries of the map are iterated in the order they were specified.
 *
 * The returned map preserves the entry iteration order of the original array.
 *
 */
public fun <K, V> mapOfPairs(vararg pairs: Pair<K, V>): Map<K, V>
        = if (pairs.isNotEmpty()) pairs.toMap(LinkedHashMap<K, V>(mapCapacity(pairs.size))) else emptyMap()

/**
 * Returns a new [LinkedHashMap] with the specified contents, given as a list of pairs
 * where the first value is the key and the second is the value.
 *
 * If multiple pairs have the same key, the resulting map will contain the value from the last of those pairs.
 *
 * Entries of the map are iterated in the order they were specified.
 */
public fun <K, V> linkedMapOf(vararg pairs: Pair<K, V>): LinkedHashMap<K, V>
        = pairs.toMap(LinkedHashMap<K, V>(mapCapacity(pairs.size)))

/**
 * Returns a [List] containing all key-value pairs.
 *
 * The returned list preserves the entry iteration order of the original map. */
public fun <K, V> Map<out K, V>.toPairList(): List<Pair<K, V>> {
    if (size == 0) return emptyList()
    val iterator = entries.iterator()
    if (!iterator.hasNext()) return emptyList()
    val first = iterator.next()
    // One entry yields a single-element list without allocating an ArrayList.
    if (!iterator.hasNext()) return listOf(first.toPair())
    // Capacity equals size, so the appends below never resize.
    val result = ArrayList<Pair<K, V>>(size)
    result.add(first.toPair())
    do {
        result.add(iterator.next().toPair())
    } while (iterator.hasNext())
    return result
}

/**
 * Returns a new [Map] pairs from the given collection of pairs.
 * If multiple pairs have the same key, the resulting map will contain the value from the last of those pairs.
 *
 * Entries of the map are iterated in the order they were specified.
 *
 */
public fun <K, V> ArrayList<Pair<K, V>>.fromPairList(): Map<K, V> {
    return when (size) {
        0 -> emptyMap()
        // A single pair becomes an immutable singletonMap instead of a LinkedHashMap.
        1 -> singletonMapOf(this[0])
        else -> LinkedHashMap<K, V>(mapCapacity(size)).also { target ->
            for (pair in this) {
                // A repeated key overwrites the earlier value but keeps its first insertion
                // position.
                target[pair.first] = pair.second
            }
        }
    }
}

/**
 * Returns a new read-only map containing all key-value pairs from the original map.
 *
 * The returned map preserves the entry iteration order of the original map.
 *
 */
public fun <K, V> Map<out K, V>.copyMap(): Map<K, V> {
    return when (size) {
        0 -> emptyMap()
        // The singleton copy is immutable, unlike the LinkedHashMap returned for two or more
        // entries.
        1 -> { val entry = entries.iterator().next(); java.util.Collections.singletonMap(entry.key, entry.value) } // optimized
        else -> copyToLinkedMap()
    }
}

/**
 * Returns a new [LinkedHashMap] containing all key-value pairs from the original map.
 *
 * The returned map preserves the entry iteration order of the original map.
 *
 */
public fun <K, V> Map<out K, V>.copyToLinkedMap(): LinkedHashMap<K, V> {
    // Shallow copy: keys and values are shared with the source map.
    return LinkedHashMap<K, V>(this)
}
