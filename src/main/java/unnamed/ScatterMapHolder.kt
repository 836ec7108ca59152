/*
 * Builds a scatter table once, when the object is first used, sizing its metadata and element
 * arrays from the ScatterTables capacity helpers.
 */
package unnamed

import java.util.Arrays

@DebugInfo
object ScatterMapHolder {
    init {
        val table = MutableScatterTable<Any, Any>()
        table.metadata = ScatterTables.emptyGroup
        table.elements = EmptyArrays.emptyObjects
        val capacity = ScatterTables.unloadedCapacity(0)
        val max: Int = if (capacity > 0) Math.max(7, ScatterTables.normalizeCapacity(capacity)) else 0
        table.capacity = max
        val metadata = if (max == 0) ScatterTables.emptyGroup else {
            // Each long holds eight metadata bytes, so for max 7 the expression (7 + 15) & ~7
            // gives 16, and shifting that right by 3 gives 2 longs.
            val i = (max + 15 and 7.inv()) shr 3
            LongArray(i).also {
                Arrays.fill(it, 0, i, -9187201950435737472L)
            }
        }
        table.metadata = metadata
        val i = max shr 3
        // Sets byte (max and 7) of long (max shr 3) to 0xFF, so for max 7 this is the top byte of
        // the first long.
        metadata[i] = (metadata[i] and (255L shl ((max and 7) shl 3)).inv()) or (255L shl ((max and 7) shl 3))
        ScatterTables.loadedCapacity(table.capacity)
        table.elements = if (max == 0) EmptyArrays.emptyObjects else arrayOfNulls<Any>(max)
    }
}
