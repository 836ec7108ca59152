/*
 * Read-only, serializable list view over an enum's constants. It looks up elements by ordinal
 * instead of scanning. Writing the object swaps it for a proxy, and reading one directly is
 * refused.
 */
package unnamed

import java.io.InvalidObjectException
import java.io.ObjectInputStream
import java.io.Serializable
import java.util.RandomAccess

internal class EnumEntriesList<T : Enum<T>>(
    private val entries: Array<T>,
) : AbstractList<T>(), EnumEntries<T>, RandomAccess, Serializable {

    /**
     * Serialization streams carry only the proxy from writeReplace, so a stream that targets this
     * class directly is rejected.
     */
    private fun readObject(input: ObjectInputStream) {
        throw InvalidObjectException("Deserialization is supported via proxy only")
    }

    // Serialized through a proxy
    private fun writeReplace(): Any = SerializedEnumEntries(entries)

    override val size: Int get() = entries.size

    override operator fun get(index: Int): T {
        // Valid indexes run from 0 to size - 1; any other index throws with both values in the
        // message.
        if (index < 0 || index >= entries.size) throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        return entries[index]
    }

    override fun contains(element: T): Boolean {
        val ordinal = element.ordinal
        // Constant-time check: the element's ordinal is used as the slot, and the identity test
        // rejects an in-range ordinal whose slot holds another constant.
        return ordinal >= 0 && ordinal < entries.size && entries[ordinal] === element
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        return if (ordinal >= 0 && ordinal < entries.size && entries[ordinal] === element) ordinal else -1
    }

    /**
     * The ordinal lookup allows at most one matching position, so the last index is the same as
     * the first.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)
}
