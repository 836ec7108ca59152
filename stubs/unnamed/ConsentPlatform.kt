// Stand-in for the consent platform (Google User Messaging Platform): no consent service can be had
// here. Its form is a plain dialog with two answers; like the real platform it stores the answer as
// the IAB TCF purpose string in the default preferences, and hands it back as a ConsentState.
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager

object ConsentPlatform {
    fun loadForm(onLoaded: () -> Unit) {
        Handler(Looper.getMainLooper()).post(onLoaded)
    }

    fun showForm(activity: Activity, onResult: (ConsentState) -> Unit) {
        fun answer(state: ConsentState) {
            val purposes = if (state == ConsentState.Granted) "1111111111" else "0000000000"
            @Suppress("DEPRECATION")
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(AdsConsentStore.KEY_PURPOSE_CONSENTS, purposes).apply()
            onResult(state)
        }
        AlertDialog.Builder(activity)
            .setTitle("Ads and your data")
            .setMessage("May this app and its partners use your data to show you personalised ads?")
            .setPositiveButton("Consent") { _, _ -> answer(ConsentState.Granted) }
            .setNegativeButton("Do not consent") { _, _ -> answer(ConsentState.Denied) }
            .setCancelable(false)
            .show()
    }
}
