/*
 * Models each runnable presentation action as a subclass tied to its ActionType, carrying only the
 * data that this action needs.
 */
package io.fenteno.ext.presentation

import android.net.Uri
import io.fenteno.ext.ActionType
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPromoOffer
import io.fenteno.models.PLYWebCheckoutProvider
import io.fenteno.views.presentation.models.PLYTransition

/** An action of a presentation, as ActionsOrchestrator runs it and interceptors see it. */
sealed class PLYPresentationAction(val type: ActionType) {
    /** The action's name in logs; [name] and [value] are the same label. */
    val value: String get() = type.name
    val name: String get() = type.name

    /**
     * Action.toPresentationAction sets the reason to button, and
     * Fenteno.closeDisplayedPresentations passes the app's reason.
     */
    class Close(val closeReason: String? = null) : PLYPresentationAction(ActionType.close)
    class CloseAll(val closeReason: String? = null) : PLYPresentationAction(ActionType.close_all)
    object Login : PLYPresentationAction(ActionType.login)
    class Navigate(val title: String?, val url: Uri) : PLYPresentationAction(ActionType.navigate)
    /**
     * A null flowTransition leaves the transition unspecified; PLYDeeplinkManager always posts
     * without one.
     */
    class OpenPresentation(val presentationId: String, val flowTransition: PLYTransition? = null) : PLYPresentationAction(ActionType.open_presentation)
    class OpenPlacement(val placementId: String, val flowTransition: PLYTransition? = null) : PLYPresentationAction(ActionType.open_placement)
    class OpenFlowStep(val flowActionId: String, val isConditionalFlowAction: Boolean, val flowTransition: PLYTransition? = null) : PLYPresentationAction(ActionType.open_flow_step)
    object PromoCode : PLYPresentationAction(ActionType.promo_code)
    /**
     * Action.toPresentationAction passes the plan's own offer here.
     */
    class Purchase(val plan: PLYPlan, val offer: PLYPromoOffer? = null) : PLYPresentationAction(ActionType.purchase)
    object Restore : PLYPresentationAction(ActionType.restore)
    /**
     * Action builds this with the user id, or the anonymous id when no user is logged in, as
     * clientReferenceId, and with client_reference_id as queryParameterKey.
     */
    class WebCheckout(
        val url: Uri,
        val clientReferenceId: String,
        val queryParameterKey: String,
        val webCheckoutProvider: PLYWebCheckoutProvider
    ) : PLYPresentationAction(ActionType.web_checkout)
}
