package io.fenteno.views.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import io.fenteno.common.ActionsOrchestrator
import io.fenteno.common.ExecutableAction
import io.fenteno.ext.ActionType
import io.fenteno.ext.PLYInterceptResult
import io.fenteno.ext.PLYInterceptorInfo
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.State
import io.fenteno.ext.presentation.PLYPresentationAction
import io.fenteno.ext.presentation.PLYPresentationOutcome
import io.fenteno.ext.presentation.PLYPurchaseResult
import io.fenteno.internal.PLYActivityTracker
import io.fenteno.internal.presentation.models.Presentation
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPromoOffer
import io.fenteno.views.presentation.models.PLYTransition
import java.util.UUID

typealias PLYActionInterceptor = suspend (PLYInterceptorInfo, PLYPresentationAction) -> PLYInterceptResult

/**
 * The presentation screens on display (oldest first) and what the actions do to them: outcome,
 * progress, closing, purchases, web checkout. Runs on the main thread.
 */
object PLYPresentationViewController {
    private val screens = mutableListOf<PLYPresentationActivity>()
    private val presentations = HashMap<String, Presentation>()
    private val interceptors = HashMap<ActionType, PLYActionInterceptor>()
    private var outcome: PLYPresentationOutcome? = null
    private var webCheckoutAction: ExecutableAction? = null
    /** Told the outcome when the last presentation screen closes. */
    var dismissHandler: ((PLYPresentationOutcome?) -> Unit)? = null

    val current: PresentationProperties? get() = screens.lastOrNull()?.properties
    /** The top presentation screen, else the app's activity on screen. */
    val currentActivity: Activity? get() = screens.lastOrNull() ?: PLYActivityTracker.current

    fun show(context: Context, presentation: Presentation, transition: PLYTransition?) {
        val key = UUID.randomUUID().toString()
        presentations[key] = presentation
        val intent = Intent(context, PLYPresentationActivity::class.java)
            .putExtra(PLYPresentationActivity.EXTRA_KEY, key)
            .putExtra(PLYPresentationActivity.EXTRA_TRANSITION, transition?.type?.value)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    internal fun presentation(key: String?): Presentation? = presentations[key]

    internal fun attach(screen: PLYPresentationActivity) {
        screens.remove(screen)
        screens.add(screen)
    }

    internal fun detach(screen: PLYPresentationActivity, key: String?) {
        if (!screen.isFinishing || !screens.remove(screen)) return
        presentations.remove(key)
        if (screens.isEmpty()) {
            val closed = outcome
            outcome = null
            dismissHandler?.invoke(closed)
        }
    }

    fun setInterceptor(type: ActionType, interceptor: PLYActionInterceptor?) {
        if (interceptor == null) interceptors.remove(type) else interceptors[type] = interceptor
    }

    fun getInterceptor(action: PLYPresentationAction): PLYActionInterceptor? = interceptors[action.type]

    /** Keeps what the earlier outcome said unless the new one says otherwise. */
    fun updateOutcome(update: PLYPresentationOutcome) {
        val old = outcome ?: PLYPresentationOutcome()
        outcome = PLYPresentationOutcome(update.closeReason ?: old.closeReason, update.result ?: old.result, update.plan ?: old.plan)
    }

    fun clearOutcome() {
        outcome = null
    }

    fun selfClose(all: Boolean) {
        (if (all) screens.toList() else listOfNotNull(screens.lastOrNull())).forEach { it.finish() }
    }

    fun notifyOpenPresentation() = showProgress()

    fun notifyOpenPlacement() = showProgress()

    fun resetToNormalState(properties: PresentationProperties?) = hideProgress()

    fun hideProgress() {
        screens.lastOrNull()?.setProgress(false)
    }

    private fun showProgress() {
        screens.lastOrNull()?.setProgress(true)
    }

    fun refreshScreen() {
        screens.lastOrNull()?.render()
    }

    /** Opens the presentation that the current one names for this flow step. */
    fun onNextFlowStepRequested(flowActionId: String, isConditional: Boolean, transition: PLYTransition?) {
        val target = current?.presentation?.flowSteps?.get(flowActionId)
        when {
            target != null -> ActionsOrchestrator.openPresentation(target, transition, current)
            !isConditional -> PLYLogger.e("No flow step $flowActionId on the current presentation")
        }
    }

    fun purchase(plan: PLYPlan, offer: PLYPromoOffer?, action: ExecutableAction) {
        val activity = currentActivity ?: return action.fail("No presentation screen to purchase from")
        showProgress()
        PLYStoreManager.purchase(activity, plan, offer) { error ->
            hideProgress()
            if (error == null) {
                updateOutcome(PLYPresentationOutcome(result = PLYPurchaseResult.PURCHASED, plan = plan))
                action.complete()
            } else {
                action.fail(error.message.orEmpty())
            }
        }
    }

    fun restore(action: ExecutableAction) {
        showProgress()
        PLYStoreManager.restore(currentActivity ?: PLYManager.requireContext()) { products, error ->
            hideProgress()
            if (error == null && products.isNotEmpty()) {
                clearOutcome()
                updateOutcome(PLYPresentationOutcome(result = PLYPurchaseResult.RESTORED))
                action.complete()
            } else {
                action.fail(error?.message ?: "Nothing to restore")
            }
        }
    }

    /** Opens the checkout page that the store state names; the web checkout manager ends the action. */
    fun onWebCheckout(action: ExecutableAction) {
        val started = PLYStoreManager.state as? State.WebCheckoutStarted ?: return action.fail("No web checkout started")
        webCheckoutAction = action
        showProgress()
        ActionsOrchestrator.launchIntent(Intent(Intent.ACTION_VIEW, Uri.parse(started.url)), "web checkout")
    }

    fun onWebCheckoutFinished(paid: Boolean) {
        hideProgress()
        val action = webCheckoutAction ?: return
        webCheckoutAction = null
        if (paid) {
            updateOutcome(PLYPresentationOutcome(result = PLYPurchaseResult.PURCHASED))
            action.complete()
        } else {
            action.fail("Web checkout not paid")
        }
    }
}
