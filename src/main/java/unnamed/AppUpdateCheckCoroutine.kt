/*
 * Turns the listener-based appUpdateInfo task into a suspending call: the success listener
 * completes a CompletableDeferred with the info, the failure listener completes it with the
 * exception, and await() then returns the info or rethrows.
 */
package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope

internal suspend fun AppUpdateChecker.checkForUpdates(): Any? = coroutineScope {
    val result = CompletableDeferred<Any?>()
    AppLog.debug("Checking for app updates...")
    val appUpdateInfoTask = appUpdateManager.appUpdateInfo
    appUpdateInfoTask
        .addOnSuccessListener { appUpdateInfo ->
            result.complete(appUpdateInfo)
        }
        .addOnFailureListener { exception ->
            result.completeExceptionally(exception)
        }
    result.await()
}
