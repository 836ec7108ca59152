package unnamed

import android.app.Application
import android.content.pm.ApplicationInfo
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Set-up shared by the ads, consent and attribution tests. */
object AdsTestSupport {
    fun app(): Application = ApplicationProvider.getApplicationContext()

    /** A fresh key store on this test's application (the object outlives the test). */
    fun freshRemoteConfig(app: Application) {
        RemoteConfig::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(RemoteConfig, null)
        RemoteConfig.init(app)
    }

    fun setMeta(app: Application, vararg entries: Pair<String, String>) {
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        val meta = info.metaData ?: android.os.Bundle()
        entries.forEach { (key, value) -> meta.putString(key, value) }
        info.metaData = meta
    }

    /** Meta credentials and a debuggable build, whose Facebook SDK logs each app event it creates. */
    fun setMetaCredentials(app: Application) {
        setMeta(app, "com.zaldeno.core.FACEBOOK_APP_ID" to "1234567890", "com.zaldeno.core.FACEBOOK_CLIENT_TOKEN" to "client-token")
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
    }

    /** The names of the app events the Facebook SDK created so far. */
    fun facebookEvents(): List<String> = ShadowLog.getLogs()
        .filter { it.tag == "FacebookSDK.AppEvents" && it.msg.startsWith("Created app event") }
        .map { Regex("\"_eventName\":\"([^\"]+)\"").find(it.msg)!!.groupValues[1] }
}
