/*
 * Holds a lock object, a volatile closed flag, an insertion-ordered tag map and closeable set;
 * closeQuietly closes one closeable, reporting failures through LogHelper.
 */
package unnamed

import java.util.LinkedHashMap
import java.util.LinkedHashSet

class Registry {
    val lock = LockObject()
    @Volatile
    var closed = false
    val taggedValues = LinkedHashMap<Any, Any>()
    val closeables = LinkedHashSet<AutoCloseable>()

    companion object {
        @JvmStatic
        fun closeQuietly(closeable: AutoCloseable?) {
            try {
                closeable?.close()
            } catch (e: Exception) {
                LogHelper.report(e)
            }
        }
    }
}
