// Stand-in for Google Play's in-app review (ReviewManager and its Play service client): no Play Store
// here. A review flow is always granted, as the real one is whatever its quota; launching it shows a
// plain dialog in place of the Play review sheet, and its task completes when the dialog closes.
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks

class ReviewServiceClient(val context: Context)

class ReviewInfo(val packageName: String)

class ReviewManagerImpl(private val client: ReviewServiceClient) {
    fun requestReviewFlow(): Task<ReviewInfo> = Tasks.forResult(ReviewInfo(client.context.packageName))

    fun launchReviewFlow(activity: Activity, info: ReviewInfo): Task<Void?> {
        val done = TaskCompletionSource<Void?>()
        AlertDialog.Builder(activity)
            .setTitle("Review")
            .setMessage("Rate ${info.packageName}")
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { done.trySetResult(null) }
            .show()
        return done.task
    }
}
