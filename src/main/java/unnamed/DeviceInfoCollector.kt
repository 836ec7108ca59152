/*
 * Builds a JSON snapshot of the app and device for a WebView: package version data, build type,
 * whether the WebView is showing the offline host, SDK level, model and safe-area insets. Insets
 * come from comparing the root window insets with the WebView's own position in its window, so
 * only the part of each system inset that overlaps the WebView counts, converted to dp. Package
 * lookup and JSON errors reach the caller.
 */
package unnamed

import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.webkit.WebView
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.view.ViewCompat
import org.json.JSONException
import org.json.JSONObject

object DeviceInfoCollector {
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class, JSONException::class)
    fun collectDeviceInfo(activity: Activity, webView: WebView): JSONObject {
        val packageManager = activity.packageManager
        // Throws NameNotFoundException if the package lookup fails.
        val packageInfo = packageManager.getPackageInfo(activity.packageName, 0)
        
        return JSONObject().apply {
            put("versionName", packageInfo.versionName ?: JSONObject.NULL)
            put("versionCode", PackageInfoCompat.getLongVersionCode(packageInfo))
            put("coreVersion", "2.20.2")
            put("packageName", activity.packageName)
            put("buildType", if (AppConfig.isDebugBuild(activity)) "debug" else "release")
            // A null URL, missing host or parse failure all give false.
            put("isOfflineBundle", try { Uri.parse(webView.url ?: "").host?.lowercase() == "bas.offline" } catch (_: Exception) { false })
            put("androidSdk", Build.VERSION.SDK_INT)
            put("deviceModel", Build.MODEL)
            
            // Add safe area insets
            val safeAreaInsets = JSONObject()
            // These stay 0 when no root insets are available or rootView is null.
            var top = 0
            var bottom = 0
            var left = 0
            var right = 0
            
            ViewCompat.getRootWindowInsets(webView)?.getInsets(647)?.let { insets ->
                val root = webView.rootView ?: return@let
                val screenPos = IntArray(2)
                webView.getLocationInWindow(screenPos)
                val viewLeft = screenPos[0]
                val viewTop = screenPos[1]
                val viewRight = viewLeft + webView.width
                val viewBottom = viewTop + webView.height
                
                val density = webView.resources.displayMetrics.density
                
                // Example: top inset 96 px, WebView at y=0, density 3 gives 32 dp; a WebView
                // starting at y=120 clamps to 0.
                top = kotlin.math.max(0, (insets.top - viewTop)).let { Math.round(it / density) }
                // Counts only how far the WebView's bottom edge reaches into the bottom inset
                // band.
                bottom = kotlin.math.max(0, (viewBottom - (root.height - insets.bottom))).let { Math.round(it / density) }
                left = kotlin.math.max(0, (insets.left - viewLeft)).let { Math.round(it / density) }
                right = kotlin.math.max(0, (viewRight - (root.width - insets.right))).let { Math.round(it / density) }
            }

            safeAreaInsets.apply {
                put("top", top)
                put("bottom", bottom)
                put("left", left)
                put("right", right)
            }
            put("safeArea", safeAreaInsets)
        }
    }
}
