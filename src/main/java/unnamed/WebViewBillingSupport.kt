package unnamed

import android.content.Context

/** The app sells through its own (native) billing when the backend chose that billing mode at registration. */
object WebViewBillingSupport {
    @JvmStatic
    fun shouldUseNativeBilling(context: Context): Boolean =
        RemoteConfig.isInitialized() && RemoteConfig.getBoolean("billing_mode", false)
}

typealias BillingSupport = WebViewBillingSupport
