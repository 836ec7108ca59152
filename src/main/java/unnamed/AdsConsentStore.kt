package unnamed

import android.content.Context
import android.preference.PreferenceManager

/**
 * The consent platform's stored answer on ads: the IAB TCF string it keeps in the default
 * preferences (IABTCF_PurposeConsents, purpose 1 = store and access information on a device).
 */
object AdsConsentStore {
    const val KEY_PURPOSE_CONSENTS = "IABTCF_PurposeConsents"

    /** True or false once the consent platform has answered, null before that. */
    @JvmStatic
    fun read(context: Context): Boolean? {
        @Suppress("DEPRECATION")
        val purposes = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PURPOSE_CONSENTS, null)
        if (purposes.isNullOrEmpty()) return null
        return purposes[0] == '1'
    }
}
