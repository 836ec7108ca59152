package unnamed

import android.app.Activity
import android.graphics.Color

/** The App Open ad (meta ADMOB_APP_OPEN_ID), shown when the app comes back to the foreground. */
object AppOpenAds {

    /** Loads and shows an App Open ad over [activity]; [onDone] runs after it, or when there is none. */
    fun showAppOpen(activity: Activity, onDone: () -> Unit) {
        val adUnitId = ServerConfig.metaString(activity, "com.zaldeno.core.ADMOB_APP_OPEN_ID")
        if (adUnitId == null) {
            onDone()
            return
        }
        AdNetwork.request(adUnitId) { error ->
            if (error != null || activity.isFinishing) {
                AppLog.warning("App Open ad not shown: ${error?.message ?: "activity finishing"}")
                onDone()
                return@request
            }
            AdNetwork.showFullScreen(activity, "App Open Ad", Color.rgb(0xBF, 0x36, 0x0C), { valueMicros, currency ->
                RetargetingCampaign.trackAdImpression(activity, "app_open", valueMicros / 1e6, currency)
            }, onDone)
        }
    }
}
