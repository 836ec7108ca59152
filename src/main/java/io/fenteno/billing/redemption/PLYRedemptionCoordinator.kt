package io.fenteno.billing.redemption

import android.app.Activity
import io.fenteno.R
import io.fenteno.billing.ReceiptPollListener
import io.fenteno.common.isLive
import io.fenteno.ext.Fenteno
import io.fenteno.ext.LogLevel
import io.fenteno.ext.PLYLogger
import io.fenteno.internal.PLYActivityTracker
import io.fenteno.models.PLYError
import io.fenteno.network.PLYReceiptStatus
import kotlinx.coroutines.coroutineScope

/**
 * Redeems a receipt (a promo code redeemed on the web, opened through a deep link): shows the
 * progress dialog, polls the receipt until its status is final, then shows the outcome's alert.
 */
internal class PLYRedemptionCoordinator(
    private val dialog: RedemptionDialogController = DefaultRedemptionDialogController(),
    private val poller: RedemptionReceiptPoller = DefaultRedemptionReceiptPoller()
) {
    /** [activity] may finish meanwhile (a deep-link screen does): the app's activity on screen then shows the alert. */
    suspend fun redeem(activity: Activity, receiptId: String): PLYRedemptionOutcome {
        dialog.show(host(activity), activity.getString(R.string.ply_redemption_progress_title), activity.getString(R.string.ply_redemption_progress_message))
        var outcome: PLYRedemptionOutcome = PLYRedemptionOutcome.GenericError
        coroutineScope {
            poller.poll(receiptId, object : ReceiptPollListener {
                override fun onFinalStatus(status: PLYReceiptStatus) {
                    outcome = when (status.status) {
                        "validated" -> PLYRedemptionOutcome.Success
                        "expired" -> PLYRedemptionOutcome.Expired(status.emailHint)
                        else -> PLYRedemptionOutcome.Invalid
                    }
                }

                override fun onError(error: PLYError) {
                    outcome = if (error is PLYError.Network) PLYRedemptionOutcome.NetworkError else PLYRedemptionOutcome.GenericError
                }

                override fun onTimeout() {
                    outcome = PLYRedemptionOutcome.GenericError
                }
            }, this)
        }
        dialog.dismiss(host(activity))
        PLYLogger.internalLog("[Redemption] outcome ${outcome.logLabel}")
        host(activity)?.let { Fenteno.uiHandler.showAlert(it, outcome.toAlert()) }
            ?: PLYLogger.internalLog("[Redemption] no activity on screen for the ${outcome.logLabel} alert", level = LogLevel.WARN)
        return outcome
    }

    private fun host(activity: Activity): Activity? = listOfNotNull(activity, PLYActivityTracker.current).firstOrNull { it.isLive() }
}
