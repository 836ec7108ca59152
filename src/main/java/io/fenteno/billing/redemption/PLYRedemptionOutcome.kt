package io.fenteno.billing.redemption

import io.fenteno.ext.PLYAlertMessage
import io.fenteno.models.PLYError

/**
 * The terminal outcome of a redemption flow.
 *
 * Only [Expired] carries data (an optional email hint). All other cases are payload-free.
 */
internal sealed class PLYRedemptionOutcome {

    /** The redemption code was redeemed successfully. */
    object Success : PLYRedemptionOutcome()

    /**
     * The code has expired. [emailHint] is an optional email hint.
     */
    data class Expired(val emailHint: String?) : PLYRedemptionOutcome()

    /** The code is invalid / unknown. */
    object Invalid : PLYRedemptionOutcome()

    /** A network error interrupted the flow. */
    object NetworkError : PLYRedemptionOutcome()

    /** An unexpected (non-network) error interrupted the flow. */
    object GenericError : PLYRedemptionOutcome()

    // ---- Logging ---------------------------------------------------------------------------

    /** Short label used in redemption logs. */
    val logLabel: String
        get() = when (this) {
            Success -> "success"
            is Expired -> "expired(hintPresent=${emailHint != null})"
            Invalid -> "invalid"
            NetworkError -> "networkError"
            GenericError -> "genericError"
        }

    // ---- Mapping ---------------------------------------------------------------------------

    /**
     * The [PLYAlertMessage] for this outcome.
     */
    fun toAlert(): PLYAlertMessage = when (this) {
        // Every call builds a new alert instance.
        Success -> PLYAlertMessage.RedemptionSuccess()
        is Expired -> PLYAlertMessage.RedemptionExpired(emailHint)
        Invalid -> PLYAlertMessage.RedemptionInvalid()
        // No underlying cause is attached, so the alert cannot report a specific network failure.
        NetworkError -> PLYAlertMessage.InAppError(
            PLYError.Network(null)
        )
        // Any non-network failure, whatever its cause, becomes this one unknown error.
        GenericError -> PLYAlertMessage.InAppError(
            PLYError.Unknown()
        )
    }
}
