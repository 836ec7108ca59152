package unnamed

import android.content.Context
import io.fenteno.ext.PLYAlertMessage
import io.fenteno.ext.PLYUIHandler

/** The paywall SDK's alerts, shown with the app's look; each alert is logged too. */
class CustomUiHandler(private val context: Context) : PLYUIHandler() {
    override fun showAlert(context: Context, alert: PLYAlertMessage) {
        AppLog.info("[Fenteno] Alert: ${alert.javaClass.simpleName}")
        super.showAlert(context, alert)
    }
}
