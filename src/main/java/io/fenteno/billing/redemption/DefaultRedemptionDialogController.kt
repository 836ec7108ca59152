package io.fenteno.billing.redemption

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import io.fenteno.common.isLive
import io.fenteno.ext.LogLevel
import io.fenteno.ext.PLYLogger
import io.fenteno.views.redemption.PLYRedemptionProgressDialogFragment
import java.lang.ref.WeakReference

/**
 * Default UI controller: shows a [PLYRedemptionProgressDialogFragment] through the activity's
 * support FragmentManager and keeps a weak reference to it for dismissal.
 */
internal class DefaultRedemptionDialogController : RedemptionDialogController {

    /**
     * Weak reference, so holding the controller does not keep a dismissed fragment or its activity
     * from being collected.
     */
    private var dialogRef: WeakReference<PLYRedemptionProgressDialogFragment>? = null

    override fun show(activity: Activity?, title: String, message: String) {
        val act = activity as? FragmentActivity
        // Without a live FragmentActivity the dialog is skipped; the caller's flow is unaffected.
        if (!act.isLive()) {
            PLYLogger.internalLog("[Redemption] cannot show the progress dialog: no live activity (flow still completes).", level = LogLevel.WARN)
            return
        }
        try {
            val dialog = PLYRedemptionProgressDialogFragment.newInstance(title, message)
            // This tag must match the one dismiss() looks up; changing one without the other
            // breaks the lookup.
            dialog.show(act!!.supportFragmentManager, "PLYRedemptionProgressDialog")
            // Stored only after show() succeeds; a failed show leaves any earlier reference in
            // place.
            dialogRef = WeakReference(dialog)
            PLYLogger.internalLog("[Redemption] progress dialog shown.")
        } catch (t: Throwable) {
            PLYLogger.internalLog("[Redemption] unable to show the progress dialog.", t, level = LogLevel.WARN)
        }
    }

    override fun dismiss(activity: Activity?) {
        try {
            var dismissed = false
            val act = activity as? FragmentActivity
            val manager = act?.supportFragmentManager
            // Look the dialog up in the given activity's FragmentManager first…
            (manager?.findFragmentByTag("PLYRedemptionProgressDialog") as? PLYRedemptionProgressDialogFragment)
                ?.let { it.dismissAllowingStateLoss(); dismissed = true }
            // …then fall back to the weakly held fragment that was shown.
            if (!dismissed) {
                // Covers a null activity or a different activity from the one the dialog was shown
                // on.
                dialogRef?.get()?.dismissAllowingStateLoss()
            }
        } catch (t: Throwable) {
            PLYLogger.internalLog("[Redemption] unable to dismiss the progress dialog.", t, level = LogLevel.WARN)
        }
        // Cleared even when dismissal throws, so a later call never touches a stale fragment.
        dialogRef = null
    }
}
