package unnamed

import android.view.Window

/** Window set-up of the host activity on Android 10+: content is drawn edge to edge, below the system bars. */
object WindowHelper {
    @JvmStatic
    fun configure(window: Window) {
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false)
    }
}
