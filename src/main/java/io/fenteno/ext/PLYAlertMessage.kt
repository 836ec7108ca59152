/*
 * Describes the SDK's alerts as title and message resources and shows them in a plain AlertDialog
 * unless the app installs its own handler.
 */
package io.fenteno.ext

import android.app.AlertDialog
import android.content.Context
import io.fenteno.R
import io.fenteno.models.PLYError

/** An alert the SDK shows through the [PLYUIHandler]. */
sealed class PLYAlertMessage(val titleRes: Int, val messageRes: Int) {
    class RedemptionSuccess : PLYAlertMessage(R.string.ply_redemption_success_title, R.string.ply_redemption_success_message)
    class RedemptionExpired(val emailHint: String?) : PLYAlertMessage(R.string.ply_redemption_expired_title, R.string.ply_redemption_expired_message)
    class RedemptionInvalid : PLYAlertMessage(R.string.ply_redemption_invalid_title, R.string.ply_redemption_invalid_message)
    class InAppError(val error: PLYError) : PLYAlertMessage(R.string.ply_error_title, R.string.ply_error_message)

    /**
     * Only RedemptionExpired passes a format argument: its emailHint, or an empty string when that
     * is null. Every other alert reads its message resource as it is.
     */
    fun message(context: Context): String = when (this) {
        is RedemptionExpired -> context.getString(messageRes, emailHint ?: "")
        else -> context.getString(messageRes)
    }
}

/** Shows the SDK's alerts; the app may hand in its own with Fenteno.setUiHandler. */
open class PLYUIHandler {
    /**
     * The OK button has no listener, so it only closes the dialog. The context must be able to
     * host a dialog, and the coordinator hands in a live activity.
     */
    open fun showAlert(context: Context, alert: PLYAlertMessage) {
        AlertDialog.Builder(context)
            .setTitle(alert.titleRes)
            .setMessage(alert.message(context))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
