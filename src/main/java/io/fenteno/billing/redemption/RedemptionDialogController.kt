package io.fenteno.billing.redemption

import android.app.Activity

/**
 * Thin seam over the redemption progress modal
 * ([io.fenteno.views.redemption.PLYRedemptionProgressDialogFragment]).
 * The Activity is passed at call time rather than held as a field.
 */
internal interface RedemptionDialogController {
    /** Present the progress modal on [activity] with the given [title] / [message]. */
    fun show(activity: Activity?, title: String, message: String)

    /** Dismiss the visible progress modal. Safe to call when nothing is showing. */
    fun dismiss(activity: Activity?)
}
