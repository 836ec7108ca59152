package unnamed

import android.content.Context
import android.telephony.TelephonyManager

/**
 * The consent side of the app. Here: the user's country as the SIM or network gives it, or null.
 * Other members are added by the parts that use them.
 */
object ConsentManager {
    @JvmStatic
    fun getCountry(context: Context): String? {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null
        return (telephony.simCountryIso?.takeIf { it.isNotBlank() } ?: telephony.networkCountryIso?.takeIf { it.isNotBlank() })
            ?.uppercase()
    }
}
