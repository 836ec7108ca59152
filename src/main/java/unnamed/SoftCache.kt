/*
 * Caches one lazily created value behind a soft reference. It rebuilds the value when the garbage
 * collector clears it.
 */
package unnamed

import java.lang.ref.SoftReference

internal class SoftCache<T: Any> {
    @JvmField
    @Volatile
    var reference: SoftReference<T>? = null

    @Synchronized
    fun getOrCreate(block: () -> T): T {
        // A value cleared under memory pressure reads as null here, so block runs again.
        reference?.get()?.let { return it }

        val item = block.invoke()
        reference = SoftReference(item)

        return item
    }
}
