package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.zaldeno.core.activity.MainActivity
import io.fenteno.ext.Fenteno
import io.fenteno.ext.presentation.PLYPresentationBase
import io.fenteno.ext.presentation.PLYPresentationOutcome
import io.fenteno.views.presentation.PLYPresentationActivity

/**
 * The app's side of the paywall SDK: which paywall shows, what runs once it is displayed or closed,
 * the prefetched onboarding, and the app's placements.
 */
object PaywallState {
    private val prefetched = mutableMapOf<String, PLYPresentationBase.Loaded>()
    private val placements = mutableMapOf<String, () -> Unit>()
    private val pendingActions = mutableListOf<Runnable>()
    private var onClose: (() -> Unit)? = null
    private var deferredPlacement: String? = null
    private val requested = mutableSetOf<String>()
    private var resumedPresentation: Activity? = null

    /** Follows the paywall screens, to run what was posted once one is displayed. */
    fun install(app: Application) {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                if (activity !is PLYPresentationActivity) return
                resumedPresentation = activity
                val actions = synchronized(pendingActions) { pendingActions.toList().also { pendingActions.clear() } }
                actions.forEach { it.run() }
            }
            override fun onActivityPaused(activity: Activity) {
                if (activity === resumedPresentation) resumedPresentation = null
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun isVisible(): Boolean = Fenteno.isPresentationVisible()

    /** Runs [action] once a paywall is displayed. */
    fun post(action: Runnable) {
        if (resumedPresentation != null) action.run() else synchronized(pendingActions) { pendingActions.add(action) }
    }

    /** Shows the placement's paywall over [activity]; false when the SDK has none for it. */
    fun showPaywall(activity: Activity, placement: String) {
        // Asked again while its paywall is on the way: it shows once
        if (!requested.add(placement)) return
        Fenteno.fetchPresentation(placement) { loaded, error ->
            requested.remove(placement)
            if (loaded == null) {
                AppLog.warning("[PaywallState] No paywall for $placement: ${error?.message}")
                return@fetchPresentation
            }
            display(activity, placement, loaded)
        }
    }

    /** Shows the placement's paywall now, or once the SDK has started; [onRequested] runs when the request is handled. */
    fun showPaywallOrDefer(placement: String, onRequested: () -> Unit) {
        val activity = MainActivity.getInstance()
        if (!Fenteno.isStarted || activity == null) {
            deferredPlacement = placement
        } else {
            showPaywall(activity, placement)
        }
        onRequested()
    }

    /** A deferred paywall request, shown over [activity] when the SDK is ready. */
    fun showDeferred(activity: Activity) {
        val placement = deferredPlacement?.takeIf { Fenteno.isStarted } ?: return
        deferredPlacement = null
        showPaywall(activity, placement)
    }

    /** Placements the app uses, with what to run when their paywall closes. */
    fun registerPlacement(placement: String, onClosed: () -> Unit) {
        placements[placement] = onClosed
    }

    fun prefetch(placement: String, done: () -> Unit) {
        Fenteno.fetchPresentation(placement) { loaded, _ ->
            if (loaded != null) prefetched[placement] = loaded else prefetched.remove(placement)
            done()
        }
    }

    fun getPrefetched(placement: String): PLYPresentationBase.Loaded? = prefetched[placement]

    fun showPrefetched(activity: Activity, placement: String) {
        val loaded = prefetched.remove(placement) ?: return
        display(activity, placement, loaded)
    }

    fun setOnCloseListener(listener: () -> Unit) {
        onClose = listener
    }

    /** On [activity] (the main screen), what a closing paywall sets right again. */
    fun registerEventListeners(activity: Activity) {
        Fenteno.setDefaultPresentationDismissHandler(dismissHandler(activity, ""))
    }

    /** The SDK's dismiss handler: the close listener and the placement's callback run, the main screen's look comes back. */
    fun dismissHandler(activity: Activity, placement: String): (PLYPresentationOutcome?) -> Unit = { outcome ->
        AppLog.debug("[PaywallState] Paywall closed ($placement): $outcome")
        onClose?.also { onClose = null }?.invoke()
        placements[placement]?.invoke()
        (activity as? MainActivity)?.let {
            it.restoreBannerBackground()
            it.restoreBackgroundColor()
        }
    }

    fun notifyBackPressed() {
        AppLog.debug("[PaywallState] Back pressed on the paywall")
    }

    fun closeAll(reason: String) = Fenteno.closeDisplayedPresentations(reason)

    fun forceClose() {
        closeAll("force")
        reset()
    }

    /** A paywall counted as visible with no screen resumed (its screen went away): the state is cleared. */
    fun clearIfStale(caller: String): Boolean {
        if (!isVisible() || resumedPresentation != null) return false
        AppLog.warning("[PaywallState] Stale paywall state cleared ($caller)")
        closeAll("stale")
        return true
    }

    fun reset() {
        prefetched.clear()
        synchronized(pendingActions) { pendingActions.clear() }
        onClose = null
        deferredPlacement = null
        requested.clear()
    }

    private fun display(activity: Activity, placement: String, loaded: PLYPresentationBase.Loaded) {
        Fenteno.setDefaultPresentationDismissHandler(dismissHandler(activity, placement))
        if (placement == "onboarding") RemoteConfig.putBoolean("onboarding_displayed", true)
        loaded.display(activity)
    }
}
