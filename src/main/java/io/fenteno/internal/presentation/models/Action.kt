/*
 * Turns an action as a presentation declares it into a PLYPresentationAction and queues it,
 * filling in what the action needs from the presentation's plans and the stored user ids. start is
 * the entry point. When the conversion yields null, start logs it and queues nothing; otherwise
 * ActionsOrchestrator.enqueue runs the action.
 */
package io.fenteno.internal.presentation.models

import android.net.Uri
import io.fenteno.common.ActionsOrchestrator
import io.fenteno.ext.ActionType
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.presentation.PLYPresentationAction
import io.fenteno.models.PLYWebCheckoutProvider
import io.fenteno.storage.userData.PLYUserDataStorage
import io.fenteno.views.presentation.PLYPresentationViewController
import io.fenteno.views.presentation.PresentationProperties
import io.fenteno.views.presentation.models.PLYTransition
import io.fenteno.views.presentation.models.PLYTransitionType
import java.util.concurrent.CancellationException

/** An action as a presentation's button or link declares it. */
data class Action(
    val type: ActionType,
    val url: String? = null,
    val title: String? = null,
    val placementId: String? = null,
    val presentationId: String? = null,
    val planVendorId: String? = null,
    val flowActionId: String? = null,
    val isConditional: Boolean = false,
    val transition: String? = null,
    val provider: String? = null
) {
    /** The action to run, or null when what it names is missing (a plan not on the presentation). */
    fun toPresentationAction(properties: PresentationProperties?): PLYPresentationAction? {
        // Only the open actions use this. When PLYTransitionType.from yields null, the action has
        // no transition.
        val flowTransition = PLYTransitionType.from(transition)?.let { PLYTransition(it) }
        return when (type) {
            // A close started by a button always carries the reason button.
            ActionType.close -> PLYPresentationAction.Close("button")
            ActionType.close_all -> PLYPresentationAction.CloseAll("button")
            ActionType.login -> PLYPresentationAction.Login
            ActionType.navigate -> PLYPresentationAction.Navigate(title, Uri.parse(url.orEmpty()))
            // Each open action gives null when its id is missing, and start logs that case.
            ActionType.open_presentation -> presentationId?.let { PLYPresentationAction.OpenPresentation(it, flowTransition) }
            ActionType.open_placement -> placementId?.let { PLYPresentationAction.OpenPlacement(it, flowTransition) }
            ActionType.open_flow_step -> flowActionId?.let { PLYPresentationAction.OpenFlowStep(it, isConditional, flowTransition) }
            ActionType.promo_code -> PLYPresentationAction.PromoCode
            // Needs properties, a presentation and a plan whose vendor id equals planVendorId; the
            // plan's own offer is passed along with it.
            ActionType.purchase -> properties?.presentation?.plan(planVendorId)?.let { PLYPresentationAction.Purchase(it, it.offer) }
            ActionType.restore -> PLYPresentationAction.Restore
            // The client reference is the logged-in user id, or the anonymous id when no user is
            // logged in.
            ActionType.web_checkout -> PLYPresentationAction.WebCheckout(
                Uri.parse(url.orEmpty()), PLYUserDataStorage.userId ?: PLYUserDataStorage.anonymousId,
                "client_reference_id", PLYWebCheckoutProvider.from(provider)
            )
        }
    }

    /** Runs the action through the queue for the presentation on screen; a failure is logged. */
    suspend fun start(properties: PresentationProperties? = PLYPresentationViewController.current) {
        val action = toPresentationAction(properties) ?: return PLYLogger.e("Action $type is missing what it names")
        try {
            ActionsOrchestrator.enqueue(action, properties)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (e: Exception) {
            // Only Exceptions are logged here; Errors propagate to the caller.
            PLYLogger.e("Action ${action.value} failed", e)
        }
    }
}
