package unnamed

import android.app.Activity
import android.content.Context

/** The ads consent, by the same rule as attribution's (MetaAttribution.getAdsConsent). */
fun ConsentManager.getAdsConsent(context: Context): Boolean? = MetaAttribution.getAdsConsent(context)

/** Loads the consent form; [onLoaded] runs when it can be shown. */
fun ConsentManager.preloadConsentForm(onLoaded: () -> Unit) = ConsentPlatform.loadForm(onLoaded)

/**
 * Shows the consent form. The answer is stored under "ads_consent" and handed to attribution, then
 * [onDismissed] runs.
 */
fun ConsentManager.showConsentForm(activity: Activity, onDismissed: () -> Unit) =
    ConsentPlatform.showForm(activity) { state ->
        val granted = state == ConsentState.Granted
        RemoteConfig.putBoolean("ads_consent", granted)
        MetaAttribution.applyConsent(activity, granted)
        onDismissed()
    }
