package unnamed

import android.app.Activity
import android.app.AlertDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Asks the user what to do when the splash has made no progress for a while: wait or retry.
 * If the page becomes ready while the dialog shows, it closes by itself with LOADED.
 */
object LoadingTimeoutDialog {
    suspend fun show(activity: Activity): LoadingFragment.LoadingState = suspendCancellableCoroutine { cont ->
        val dialog = AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.initializing_application))
            .setMessage(activity.getString(R.string.connection_problem_message))
            .setCancelable(false)
            .setPositiveButton(activity.getString(R.string.wait), WaitChoiceListener(cont))
            .setNegativeButton(activity.getString(R.string.retry)) { di, _ ->
                di.dismiss()
                if (cont.isActive) cont.resume(LoadingFragment.LoadingState.RETRY)
            }
            .show()
        val watcher = CoroutineScope(Dispatchers.Main).launch {
            while (cont.isActive) {
                delay(1000L)
                if (WebViewFragment.isJavaScriptReady()) {
                    dialog.dismiss()
                    if (cont.isActive) cont.resume(LoadingFragment.LoadingState.LOADED)
                }
            }
        }
        cont.invokeOnCancellation { watcher.cancel(); dialog.dismiss() }
    }
}
