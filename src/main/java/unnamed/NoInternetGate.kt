/*
 * Manages one no-internet UI at a time for a MainActivity, from showing it through polling to
 * recovery or dismissal. show() runs its guards, clears any lingering back-online removal, tries
 * the banner (falling back to the modal), logs the event and starts pollLoop. Recovery comes from
 * pollLoop or a Retry tap through checkConnectivity, which probes on the IO dispatcher;
 * triggerRecovery then either flips the banner to its back-online state and removes it after a
 * delay, or dismisses the modal, and calls onBackOnline. The dialog and banner fields decide
 * isUiShowing, which gates show() and ends pollLoop. checkInFlight is shared between polling and
 * Retry, and style and trigger feed every logged event.
 */
package unnamed

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.zaldeno.core.activity.MainActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows a "no internet" warning in one of two styles:
 *
 * - [Style.BANNER]: a non-blocking banner pinned to the bottom. The user can keep using the app,
 *   and connectivity is re-tested in the background until internet comes back. Once it does,
 *   the banner flips to a brief "back online" state before disappearing.
 * - [Style.BLOCKING]: a modal alert with Retry and Continue anyway.
 *
 * Dismissing either one snoozes that style for [SNOOZE_AFTER_DISMISS_MS].
 */
class NoInternetGate(
    private val activity: MainActivity,
    private val onBackOnline: () -> Unit,
    private val onContinueAnyway: () -> Unit
) {

    enum class Style { BANNER, BLOCKING }

    companion object {
        private const val LOG_TAG = "EXB (ExampleBuilder)"

        /**
         * 10 * 60 * 1000 = 600,000 ms, or ten minutes, kept separately per style, so dismissing
         * the banner does not snooze the modal.
         */
        private const val SNOOZE_AFTER_DISMISS_MS = 10 * 60 * 1000L

        /**
         * The first probe runs only after one full interval, 5 s after the UI appears.
         */
        private const val POLL_INTERVAL_MS = 5_000L
        /**
         * How long the banner stays in its back-online state before dismiss() removes it.
         */
        private const val BACK_ONLINE_MS = 2_000L

        /**
         * Callers pass one of these to show(); it is stored and sent as "trigger" with every
         * event. TRIGGER_CALLBACK is also used here as the recovery source.
         */
        const val TRIGGER_JS_NOT_READY = "js_not_ready"
        const val TRIGGER_STARTUP = "startup"
        const val TRIGGER_HEARTBEAT = "heartbeat"
        const val TRIGGER_NAVIGATE = "navigate"
        const val TRIGGER_CALLBACK = "callback"
        const val TRIGGER_UNKNOWN = "unknown"
    }

    private var dialog: AlertDialog? = null
    /**
     * Non-null only while the banner view has been added to the content view; dismiss() clears it.
     */
    private var banner: View? = null
    private var pollJob: Job? = null
    private var backOnlineJob: Job? = null
    /**
     * Set only by checkConnectivity for the length of one probe, so polling and Retry never probe
     * at the same time.
     */
    private var checkInFlight = false
    /**
     * Null when nothing is shown; logEvent reports it as "none" in that case.
     */
    private var style: Style? = null
    /**
     * Not reset by dismiss(), so events logged after a dismissal still carry the last trigger.
     */
    private var trigger: String = TRIGGER_UNKNOWN
    /**
     * Zero until the first successful show; logEvent measures seconds_visible from this value.
     */
    private var shownAtMs: Long = 0L
    /**
     * Zero means not snoozed, since the current time is always past it.
     */
    private var blockingSnoozedUntilMs = 0L
    private var bannerSnoozedUntilMs = 0L

    /**
     * The modal counts only while it is actually showing, but the banner counts for as long as the
     * reference is set.
     */
    val isUiShowing: Boolean get() = dialog?.isShowing == true || banner != null

    /**
     * Shows the given style unless it is already showing, the activity is finishing, destroyed or
     * not STARTED, or that style is snoozed. On success it logs bas_no_internet and (re)starts
     * polling.
     */
    fun show(style: Style, trigger: String) {
        if (isUiShowing) { AppLog.debug("[NoInternetGate] Already showing"); return }

        if (activity.isFinishing || activity.isDestroyed) {
            Log.w(LOG_TAG, "[NoInternetGate] Activity is gone, not showing"); return
        }

        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            Log.w(LOG_TAG, "[NoInternetGate] Activity is not started, not showing"); return
        }

        // Example: the banner is dismissed at time t, so a show at t+5 min returns here, but a
        // show at t+11 min goes on.
        val snoozedUntil = when (style) {
            Style.BANNER -> bannerSnoozedUntilMs
            Style.BLOCKING -> blockingSnoozedUntilMs
        }
        if (System.currentTimeMillis() < snoozedUntil) {
            AppLog.debug("[NoInternetGate] Snoozed by the user, not showing ${style.name.lowercase()}"); return
        }

        // A banner from a previous recovery may still be lingering. Cancel its pending removal so it can't remove the new banner.
        backOnlineJob?.cancel()

        // Set before building the UI so a fallback can overwrite it; reset to null below if
        // neither UI appears.
        this.style = style
        this.trigger = trigger

        // A var because the banner-to-modal fallback may replace the result.
        var shown = when (style) {
            Style.BANNER -> showBanner()
            Style.BLOCKING -> showModal()
        }

        // Only a failed banner falls back; a failed modal is not retried as a banner.
        if (!shown && style == Style.BANNER) {
            Log.w(LOG_TAG, "[NoInternetGate] Banner failed, falling back to the modal")
            shown = showModal()
            if (shown) this.style = Style.BLOCKING
        }

        if (!shown) { this.style = null; return }

        // Stamped just before logging, so the bas_no_internet event reports 0 seconds_visible.
        shownAtMs = System.currentTimeMillis()
        logEvent("bas_no_internet")

        // Cancelling any earlier job first keeps a single poll loop running.
        pollJob?.cancel()
        pollJob = activity.lifecycleScope.launch { pollLoop() }
    }

    /**
     * Logs the recovery, shows the back-online state of the banner (or dismisses the gate),
     * then notifies [onBackOnline].
     */
    private fun triggerRecovery(source: String) {
        // Logged first, while style and shownAtMs still describe the UI that was visible.
        logEvent("bas_no_internet_recovered") {
            putString("source", source)
        }

        if (style == Style.BANNER && banner != null) {
            // When reached from pollLoop this cancels the running coroutine itself; the
            // cancellation only takes hold at its next suspension, and pollLoop breaks right after
            // this call anyway.
            pollJob?.cancel()
            pollJob = null

            // On false, showBackOnline has already dismissed the gate, so no delayed removal is
            // scheduled.
            if (showBackOnline()) {
                backOnlineJob?.cancel()
                backOnlineJob = activity.lifecycleScope.launch {
                    delay(BACK_ONLINE_MS)
                    dismiss()
                }
            }
        } else {
            // The modal has no back-online state, so it closes at once.
            dismiss()
        }

        // Called on both paths after the UI changes; an exception is logged instead of escaping
        // into the caller's coroutine.
        try { onBackOnline() } catch (e: Exception) {
            Log.e(LOG_TAG, "[NoInternetGate] onBackOnline failed", e)
        }
    }

    /**
     * Starts a ten-minute window from now for that one style, replacing any earlier window.
     */
    private fun snooze(style: Style) {
        when (style) {
            Style.BANNER -> bannerSnoozedUntilMs = System.currentTimeMillis() + SNOOZE_AFTER_DISMISS_MS
            Style.BLOCKING -> blockingSnoozedUntilMs = System.currentTimeMillis() + SNOOZE_AFTER_DISMISS_MS
        }
    }

    // Wires the modal's buttons once it is shown, so a click doesn't close the dialog by itself.
    private class ModalShowListener(
        private val dialog: AlertDialog,
        private val gate: NoInternetGate
    ) : DialogInterface.OnShowListener {
        /**
         * The buttons exist only once the dialog is shown, so their listeners are set here,
         * replacing the null listeners given to the builder.
         */
        override fun onShow(d: DialogInterface?) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { gate.retryCheck() }
            // Order matters: snooze, then log while style is still BLOCKING, then dismiss, then
            // hand control to the caller.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                Log.w(LOG_TAG, "[NoInternetGate] User continued past the no-internet modal")
                gate.snooze(Style.BLOCKING)
                gate.logEvent("bas_no_internet_dismissed")
                gate.dismiss()
                try { gate.onContinueAnyway() } catch (e: Exception) {
                    Log.e(LOG_TAG, "[NoInternetGate] onContinueAnyway failed", e)
                }
            }
        }
    }

    // User taps Retry in the modal or the banner. The button stays disabled while the check runs.
    fun retryCheck() {
        // A second tap while a probe is running does nothing.
        if (checkInFlight) return
        // Prefers the modal's Retry button and falls back to the banner's when no dialog exists.
        val retryButton = dialog?.getButton(AlertDialog.BUTTON_POSITIVE)
            ?: banner?.findViewById<Button>(R.id.bas_banner_retry)
        retryButton?.isEnabled = false

        activity.lifecycleScope.launch {
            val healed = checkConnectivity()

            // On recovery the button is left disabled, since the modal is dismissed or the
            // banner's action row is hidden.
            if (healed) {
                AppLog.debug("[NoInternetGate] Manual retry: online, dismissing")
                triggerRecovery(TRIGGER_CALLBACK)
            } else {
                Log.w(LOG_TAG, "[NoInternetGate] Manual retry: still offline")
                retryButton?.isEnabled = true
            }
        }
    }

    // Re-checks connectivity every POLL_INTERVAL_MS while the gate is showing.
    private suspend fun pollLoop() {
        // Ends once the UI is gone; dismiss() also cancels this job directly.
        while (isUiShowing) {
            delay(POLL_INTERVAL_MS)
            // The UI may have been dismissed during the delay, so this is checked again before
            // probing.
            if (!isUiShowing) break
            // A Retry check in flight does this tick's work; a second check would recover twice.
            if (checkInFlight || !checkConnectivity()) continue

            AppLog.debug("[NoInternetGate] Poll: online again, dismissing")
            triggerRecovery(TRIGGER_CALLBACK)
            break
        }
    }

    /**
     * Marks a probe as running, runs NetworkProbe.probe on the IO dispatcher, and clears the flag
     * in finally so it resets even on exception or cancellation.
     */
    private suspend fun checkConnectivity(): Boolean {
        checkInFlight = true
        return try { withContext(Dispatchers.IO) { NetworkProbe.probe(activity) } }
        finally { checkInFlight = false }
    }


    /**
     * Builds a non-cancelable modal whose buttons are wired by ModalShowListener. Returns false
     * and clears dialog if anything throws, which lets show() reset style.
     */
    fun showModal(): Boolean = try {
        val built = AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.no_internet_connection))
            .setMessage(activity.getString(R.string.internet_is_required_to_use_this_app))
            .setCancelable(false)
            .setPositiveButton(activity.getString(R.string.retry), null)
            .setNegativeButton(activity.getString(R.string.continue_anyway), null)
            .create()

        // Registered before show() so onShow can attach the button listeners.
        built.setOnShowListener(ModalShowListener(built, this))
        built.show()
        // Stored only after show() succeeds; isUiShowing then follows the dialog's own isShowing.
        dialog = built
        true
    } catch (e: Exception) {
        Log.e(LOG_TAG, "[NoInternetGate] Failed to show the modal", e)
        dialog = null
        false
    }

    // Only called while the activity is still valid (STARTED, not finishing, not destroyed)
    private fun showBanner(): Boolean {
        return try {
            // The return inside run leaves showBanner itself with false when there is no content
            // view.
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: run {
                Log.w(LOG_TAG, "[NoInternetGate] No content view to put the banner in")
                return false
            }

            // Inflated without attaching, then added below with explicit FrameLayout params.
            val v = activity.layoutInflater.inflate(R.layout.bas_no_internet_banner, content, false)
            v.findViewById<TextView>(R.id.bas_banner_title).setText(R.string.connection_problem)
            v.findViewById<TextView>(R.id.bas_banner_message).setText(R.string.connection_problem_message)

            v.findViewById<Button>(R.id.bas_banner_retry).apply {
                setText(R.string.retry)
                setOnClickListener { retryCheck() }
            }

            v.findViewById<Button>(R.id.bas_banner_dismiss).apply {
                setText(R.string.dismiss)
                setOnClickListener {
                    AppLog.debug("[NoInternetGate] User dismissed the banner")
                    snooze(Style.BANNER)
                    logEvent("bas_no_internet_dismissed")
                    dismiss()
                }
            }

            // 16 dp in pixels; at density 2.0 this is 32 px.
            val pad = (16 * activity.resources.displayMetrics.density).toInt()

            val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            ).apply { setMargins(pad, pad, pad, pad); bottomMargin += navBarInset(content) }

            // Added fully transparent, then faded in over 150 ms.
            v.alpha = 0f
            content.addView(v, lp)

            v.animate().alpha(1f).setDuration(150).start()
            // Assigned only after addView succeeds, so a failure leaves isUiShowing false for the
            // banner.
            banner = v
            true
        } catch (e: Exception) {
            Log.e(LOG_TAG, "[NoInternetGate] Failed to show the banner", e)
            banner = null
            false
        }
    }

    /**
     * Reads the bottom system-bar inset through AndroidX WindowInsetsCompat, then the platform
     * rootWindowInsets, and returns 0 when neither is available or reading throws.
     */
    private fun navBarInset(content: ViewGroup): Int = try {
        ViewCompat.getRootWindowInsets(content)
            ?.getInsets(WindowInsetsCompat.Type.systemBars())?.bottom
            ?: content.rootWindowInsets?.systemWindowInsetBottom
            ?: 0
    } catch (e: Exception) {
        Log.d(LOG_TAG, "[NoInternetGate] Could not read window insets: ${e.message}")
        0
    }

    /**
     * Switches the banner to its "back online" state. Returns false when the banner had to be
     * dismissed instead.
     */
    private fun showBackOnline(): Boolean {
        // With no banner there is nothing to switch, so the gate is dismissed and the caller skips
        // the delayed removal.
        val view = banner ?: run { dismiss(); return false }

        try {
            view.findViewById<TextView>(R.id.bas_banner_title).setText(R.string.back_online)
            // Hiding the message and the action row leaves only the back-online title.
            view.findViewById<TextView>(R.id.bas_banner_message).visibility = View.GONE
            view.findViewById<View>(R.id.bas_banner_actions).visibility = View.GONE
        } catch (e: Exception) {
            Log.w(LOG_TAG, "[NoInternetGate] Could not show the back-online state", e); dismiss(); return false
        }

        return true
    }

    /**
     * Cancels both jobs first so no pending coroutine can remove UI later, then tears down each UI
     * in its own try so one failure does not block the other. The fields are cleared either way,
     * and calling it again with nothing shown changes nothing.
     */
    fun dismiss() {
        pollJob?.cancel()
        pollJob = null
        backOnlineJob?.cancel()
        backOnlineJob = null

        try { dialog?.let { if (it.isShowing) it.dismiss() } } catch (e: Exception) {
            Log.w(LOG_TAG, "[NoInternetGate] Failed to dismiss the modal", e)
        }
        dialog = null

        // Removed from whatever parent it still has; a detached banner is simply dropped.
        try { banner?.let { (it.parent as? ViewGroup)?.removeView(it) } } catch (e: Exception) {
            Log.w(LOG_TAG, "[NoInternetGate] Failed to remove the banner", e)
        }

        banner = null
        style = null
    }

    /**
     * Builds one Bundle from a NetworkProbe snapshot, the device UUID, the current style and
     * trigger, and applies extra last so it can add or overwrite keys. Booleans are sent as 1 or 0
     * longs, and seconds_visible uses integer division, so 2,500 ms gives 2. Any exception is
     * logged, never thrown.
     */
    fun logEvent(name: String, extra: Bundle.() -> Unit = {}) {
        try {
            val network = NetworkProbe.snapshot(activity)
            val bundle = Bundle().apply {
                putString("device_uuid", AppConfig.getDeviceUuid(activity))
                putString("ui", style?.name?.lowercase() ?: "none")
                putString("trigger", trigger)
                putString("transport", network.transport)
                putLong("validated", if (network.hasInternet) 1L else 0L)
                putLong("captive", if (network.captive) 1L else 0L)
                putLong("seconds_visible", (System.currentTimeMillis() - shownAtMs) / 1000)
                extra(this)
            }
            AppEventQueue.logBundleEvent(activity, name, bundle)
            AppLog.debug("[NoInternetGate] Logged $name (ui=${bundle.getString("ui")}, trigger=$trigger)")
        } catch (e: Exception) {
            Log.e(LOG_TAG, "[NoInternetGate] Error logging $name", e)
        }
    }
}
