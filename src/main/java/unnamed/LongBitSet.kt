/*
 * Declares LongBitSet with an INITIAL_SIZE of zero. Its companion init runs once when the class
 * loads and lays out ScatterTables metadata.
 */
package unnamed

import kotlin.math.max
import unnamed.ScatterTables.emptyGroup as emptyGroupMetadata
import unnamed.ScatterTables.normalizeCapacity
import unnamed.ScatterTables.unloadedCapacity

class LongBitSet {

    companion object {

        @JvmField
        val INITIAL_SIZE: Int = 0

        // Lays out the metadata of an empty hash table when the class loads; the result isn't kept.
        init {
            var metadata = emptyGroupMetadata
            val capacity = unloadedCapacity(0)
            val size = if (capacity > 0) {
                // A positive capacity is normalized, and the result is raised to at least 7.
                max(7, normalizeCapacity(capacity))
            } else {
                0
            }
            if (size != 0) {
                // Adds 15, rounds down to a multiple of 8 and divides by 8. For example, size 7
                // gives 22, then 16, then 2 words.
                val words = ((size + 15) and 7.inv()) shr 3
                metadata = LongArray(words)
                metadata.fill(-9187201950435737472L, 0, words)
            }
            // Finds the byte for slot size. The word is size/8 and the shift is (size%8)*8, so
            // size 7 gives word 0 and shift 56.
            val index = size shr 3
            val shift = (size and 7) shl 3
            val mask = 255L shl shift
            // Sets every bit of that one byte and leaves the rest of the word as it was.
            metadata[index] = (metadata[index] and mask.inv()) or mask
            LongArray(size)
        }
    }
}
