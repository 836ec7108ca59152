package unnamed

import android.app.Activity
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

/**
 * Requests runtime permissions through the Activity that originated the request.
 *
 * Permission results are routed by request code so concurrent or overlapping requests
 * can resolve independently. This preserves Android's permission dialog behavior while
 * giving callers a simple boolean result callback.
 */
object PermissionRequester {
  /**
   * Codes cycle through 3000..3999. After 1000 requests a code comes round again, and storing it
   * replaces any callback still pending under it.
   */
  private val nextRequestCode = AtomicInteger(FIRST_REQUEST_CODE)
  /**
   * Read and written only while synchronized on this map, because results and new requests can run
   * on different threads.
   */
  private val pending = mutableMapOf<Int, (Boolean) -> Unit>()

  /**
   * Forwards an Activity permission-result callback to a pending request.
   *
   * The caller must invoke this from the Activity's matching permission callback. This is
   * the completion point for a request started by [requestPermissions].
   *
   * @param requestCode Android request code supplied to the original permission dialog.
   * @param grantResults Grant results delivered with the permission callback.
   * @return `true` when the request code belonged to this permission requester range.
   */
  fun onRequestPermissionsResult(
    requestCode: Int,
    @Suppress("UNUSED_PARAMETER") permissions: Array<out String>,
    grantResults: IntArray,
  ): Boolean {
    // Codes outside this range are not ours, and returning false leaves them for other handlers.
    if (requestCode !in FIRST_REQUEST_CODE..LAST_REQUEST_CODE) return false

    val callback =
      synchronized(pending) {
        // Removing the entry means each registered callback runs at most once.
        pending.remove(requestCode)
      }

    if (callback == null) {
      Log.w("DEMO (SampleVendor)", "[DemoPermissions] No pending callback for code $requestCode (activity recreated?)")
      // Still reported as handled, because the code lies in this requester's range even though
      // nothing was waiting.
      return true
    }

    // An empty results array counts as denied, and so does any single denial.
    val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    AppLog.debug("[DemoPermissions] Result for code $requestCode: granted=$granted")

    // Exceptions from the callback are logged and do not escape the Activity's result callback.
    try {
      callback.invoke(granted)
    } catch (e: Exception) {
      Log.e("DEMO (SampleVendor)", "[DemoPermissions] Permission callback threw", e)
    }
    return true
  }

  /**
   * Requests one or more permissions, calling back immediately when they are already granted.
   *
   * If at least one permission is missing, Android presents the system permission dialog and the
   * final boolean reports whether every requested permission was granted.
   *
   * @param activity Originating Activity used to show the permission request UI.
   * @param permissions Android permission names to check and request if needed.
   * @param callback Receives `true` when all requested permissions are granted.
   */
  fun requestPermissions(
    activity: Activity,
    permissions: Array<String>,
    callback: (Boolean) -> Unit,
  ) {
    // When every permission is already granted, the callback runs synchronously and no request
    // code is used.
    val needsRequest = permissions.any { perm ->
      ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
    }

    if (!needsRequest) {
      callback(true)
      return
    }

    // Returns the current code and advances it. 3999 wraps back to 3000.
    val code = nextRequestCode.getAndUpdate { current ->
      if (current >= LAST_REQUEST_CODE) FIRST_REQUEST_CODE else current + 1
    }

    // The callback is stored before the dialog is requested, so a result can always find it.
    synchronized(pending) {
      pending[code] = callback
    }

    AppLog.debug("[DemoPermissions] Requesting ${permissions.joinToString()} (code $code)")

    try {
      ActivityCompat.requestPermissions(activity, permissions, code)
    } catch (e: Exception) {
      Log.e("DEMO (SampleVendor)", "[DemoPermissions] Failed to request permissions", e)
      // Unregisters first so a late result for this code finds nothing, then reports a denial.
      synchronized(pending) { pending.remove(code) }
      callback(false)
    }
  }

  private const val FIRST_REQUEST_CODE = 3000
  private const val LAST_REQUEST_CODE = 3999
}
