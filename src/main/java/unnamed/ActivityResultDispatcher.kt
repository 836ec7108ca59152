package unnamed

import android.content.Intent

/**
 * Routes activity results to handlers registered under their request code, before the host's own
 * handling. A handler runs once and is then removed.
 */
object ActivityResultDispatcher {
    private val handlers = mutableMapOf<Int, (Int, Intent?) -> Unit>()

    @JvmStatic
    fun register(requestCode: Int, handler: (resultCode: Int, data: Intent?) -> Unit) {
        synchronized(handlers) { handlers[requestCode] = handler }
    }

    /** True when a handler took the result. */
    @JvmStatic
    fun handle(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val handler = synchronized(handlers) { handlers.remove(requestCode) } ?: return false
        handler(resultCode, data)
        return true
    }
}
