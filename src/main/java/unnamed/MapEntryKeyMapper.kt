/*
 * Declares a Mapper from map entries of KeyType to ValueSerializer onto String.
 */
package unnamed

class MapEntryKeyMapper : Mapper<Map.Entry<KeyType<Any>, ValueSerializer<Any>>, String> {
}
