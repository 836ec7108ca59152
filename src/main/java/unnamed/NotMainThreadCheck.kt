/*
 * Returns true when invoked off the main looper's thread.
 */
package unnamed

import android.os.Looper

private class NotMainThreadCheck : () -> Boolean {
    override fun invoke(): Boolean {
        return !Looper.getMainLooper().isCurrentThread
    }
}
