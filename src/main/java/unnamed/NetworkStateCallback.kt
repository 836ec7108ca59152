/*
 * Passes connectivity changes to the activity's network check. A shared flag lets the first
 * onAvailable be skipped when the activity already reports a connection.
 */
package unnamed

import android.net.ConnectivityManager
import android.net.Network
import com.zaldeno.core.activity.MainActivity
import kotlin.jvm.internal.Ref

/**
 * initialCallbackReceived is a mutable box, so any code holding the same Ref sees changes made
 * here.
 */
class NetworkStateCallback(
    private val initialCallbackReceived: Ref.BooleanRef,
    private val activity: MainActivity,
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        AppLog.info("[MainActivity] 📶 NetworkCallback.onAvailable")

        // Ignore the first onAvailable if we were already connected at
        // registration time
        if (!initialCallbackReceived.element) {
            initialCallbackReceived.element = true
            if (activity.isConnected) {
                AppLog.info("[MainActivity] 📶 Ignoring initial onAvailable (already connected at registration)")
                return
            }
        }

        activity.startNetworkCheck()
    }

    override fun onLost(network: Network) {
        AppLog.info("[MainActivity] 📵 NetworkCallback.onLost")
        // A loss marks the initial callback as seen, so every later onAvailable triggers a check.
        initialCallbackReceived.element = true
        activity.startNetworkCheck()
    }
}
