/*
 * Shows a toast with the given text and duration in a single call.
 */
package unnamed

import android.content.Context
import android.widget.Toast

object ToastUtils {
    @JvmStatic
    fun show(context: Context, message: String, duration: Int) {
        Toast.makeText(context, message, duration).show()
    }
}
