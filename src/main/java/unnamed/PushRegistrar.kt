/*
 * Sets up push. On Android 13 and later without the notification permission, it only requests that
 * permission and returns. Otherwise it asks Firebase for the push token and stores it under
 * push_token.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Push notifications: asks for the notification permission (request code 1023, answered in
 * MainActivity.onRequestPermissionsResult) or, where it is granted, fetches the push token.
 */
object PushRegistrar {
    const val REQUEST_CODE = 1023

    @JvmStatic
    fun register(activity: Activity) {
        // Below Android 13 the check is skipped, because POST_NOTIFICATIONS is a runtime
        // permission only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_CODE)
            return
        }
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                AppLog.debug("[PushRegistrar] Push token request completed: ${task.isSuccessful}")
                if (task.isSuccessful) task.result?.let { RemoteConfig.putString("push_token", it) }
            }
        } catch (e: IllegalStateException) {
            // getInstance throws IllegalStateException when no Firebase app is initialized. Here
            // that exception is logged, not rethrown.
            AppLog.warning("[PushRegistrar] Firebase is not set up: ${e.message}")
        }
    }
}
