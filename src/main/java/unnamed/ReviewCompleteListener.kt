/*
 * Handles the result of the in-app review request. On failure it opens the app at once; otherwise
 * it launches the review flow and opens the app when that flow completes, whatever its outcome.
 */
package unnamed

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.zaldeno.core.activity.DeepLinkActivity

/** Once the review flow is granted, launches it; after it, or without it, the app opens (17). */
class ReviewCompleteListener(
    private val kind: Int,
    private val reviewManager: ReviewManager,
    private val activity: DeepLinkActivity
) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        if (!task.isSuccessful) {
            AppLog.info("Review flow not available: ${task.exception?.message}")
            // Returning here keeps a failed task from reaching task.result, which would throw.
            activity.launchMainOrFinish()
            return
        }
        reviewManager.launchReviewFlow(activity, task.result).addOnCompleteListener { activity.launchMainOrFinish() }
    }
}
