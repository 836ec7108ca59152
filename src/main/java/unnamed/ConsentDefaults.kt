package unnamed

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Analytics consent before any ad SDK starts: denied for every signal, unless the user already gave
 * ads consent (the stored "ads_consent").
 */
fun ConsentManager.applyDefaultConsent(context: Context) {
    val status = if (RemoteConfig.getBoolean("ads_consent", false)) {
        FirebaseAnalytics.ConsentStatus.GRANTED
    } else {
        FirebaseAnalytics.ConsentStatus.DENIED
    }
    FirebaseAnalytics.getInstance(context).setConsent(
        mapOf(FirebaseAnalytics.ConsentType.AD_STORAGE to status, FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE to status)
    )
}
