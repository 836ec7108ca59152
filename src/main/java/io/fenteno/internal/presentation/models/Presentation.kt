/*
 * Holds a presentation read from the backend's JSON and converts it to the public PLYPresentation.
 * fromJson builds every part from the answer. Absent optional arrays and objects become empty, and
 * absent optional strings become null or fall back to the request. A missing required key or an
 * unknown enum name throws. The private helpers parse actions and plans, and Action later finds
 * plans through plan.
 */
package io.fenteno.internal.presentation.models

import io.fenteno.ext.ActionType
import io.fenteno.ext.presentation.PLYPresentation
import io.fenteno.ext.presentation.PLYPresentationType
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPromoOffer
import io.fenteno.models.presentation.PLYPresentationRequest
import org.json.JSONObject

/** A button of a presentation and the action it runs. */
data class Button(val title: String, val action: Action)

/** A text of a presentation; its price tags read the plan it names (else the first plan). */
data class Text(val text: String, val planVendorId: String?)

/** A presentation as the backend sends it: texts, plans and buttons. */
data class Presentation(
    val id: String,
    val placementId: String?,
    val type: PLYPresentationType,
    val texts: List<Text>,
    val plans: List<PLYPlan>,
    val buttons: List<Button>,
    /** Flow action id to the id of the presentation that step opens. */
    val flowSteps: Map<String, String>,
    /** End of the offer's countdown, epoch milliseconds. */
    val countdownEnd: Long?,
    private val backgroundColor: String?,
    private val closeButtonColor: String?
) {
    /**
     * The colours are stored privately and read through these functions. After fromJson they hold
     * the request's colours wherever the answer had none.
     */
    fun backgroundColor(): String? = backgroundColor
    fun closeButtonColor(): String? = closeButtonColor
    /**
     * The public view keeps only the id, placement, type and plans, and drops texts, buttons, flow
     * steps and countdown.
     */
    fun toPublic() = PLYPresentation(id, placementId, type, plans)
    /**
     * Returns the first plan with an equal vendor id. When none matches it returns null, and the
     * purchase action then does not run.
     */
    fun plan(vendorId: String?): PLYPlan? = plans.firstOrNull { it.vendorId == vendorId }

    companion object {
        /** Reads the backend's answer; colours it lacks come from the request (the calling presentation). */
        fun fromJson(json: JSONObject, request: PLYPresentationRequest): Presentation {
            // A missing plans array gives an empty list, but a plan that lacks a required key
            // throws JSONException and fails the whole parse.
            val plans = json.optJSONArray("plans")?.let { array -> (0 until array.length()).map { planFrom(array.getJSONObject(it)) } }.orEmpty()
            val buttons = json.optJSONArray("buttons")?.let { array ->
                (0 until array.length()).map { array.getJSONObject(it) }.map { Button(it.getString("title"), actionFrom(it.getJSONObject("action"))) }
            }.orEmpty()
            val steps = json.optJSONObject("flow_steps")
            // type is upper-cased before valueOf, so fallback reads as FALLBACK and an unknown
            // name throws IllegalArgumentException. Each flow_steps value is read with getString.
            // countdown_end is read only when the key is present and is null otherwise.
            return Presentation(
                id = json.getString("id"),
                placementId = json.optString("placement_id").ifEmpty { request.placementId },
                type = PLYPresentationType.valueOf(json.optString("type", "normal").uppercase()),
                texts = json.optJSONArray("texts")?.let { array ->
                    (0 until array.length()).map { array.getJSONObject(it) }.map { Text(it.getString("text"), it.optString("plan").ifEmpty { null }) }
                }.orEmpty(),
                plans = plans,
                buttons = buttons,
                flowSteps = steps?.keys()?.asSequence()?.associateWith { steps.getString(it) }.orEmpty(),
                countdownEnd = if (json.has("countdown_end")) json.getLong("countdown_end") else null,
                backgroundColor = json.optString("background_color").ifEmpty { request.backgroundColor },
                closeButtonColor = json.optString("close_button_color").ifEmpty { request.closeButtonColor }
            )
        }

        /**
         * vendor_id, product_id, amount_micros, currency and period are required; name becomes an
         * empty string when it is absent.
         */
        private fun planFrom(json: JSONObject) = PLYPlan(
            vendorId = json.getString("vendor_id"),
            productId = json.getString("product_id"),
            name = json.optString("name"),
            amountMicros = json.getLong("amount_micros"),
            currency = json.getString("currency"),
            period = json.getString("period"),
            offer = json.optJSONObject("offer")?.let {
                // An offer, when present, needs all five of its fields.
                PLYPromoOffer(it.getString("vendor_id"), it.getString("store_offer_id"), it.getLong("amount_micros"), it.getString("period"), it.getString("duration"))
            }
        )

        /**
         * type must match an ActionType name exactly, for example open_placement. Empty or absent
         * strings become null, and conditional defaults to false.
         */
        private fun actionFrom(json: JSONObject) = Action(
            type = ActionType.valueOf(json.getString("type")),
            url = json.optString("url").ifEmpty { null },
            title = json.optString("title").ifEmpty { null },
            placementId = json.optString("placement_id").ifEmpty { null },
            presentationId = json.optString("presentation_id").ifEmpty { null },
            planVendorId = json.optString("plan").ifEmpty { null },
            flowActionId = json.optString("flow_action_id").ifEmpty { null },
            isConditional = json.optBoolean("conditional"),
            transition = json.optString("transition").ifEmpty { null },
            provider = json.optString("provider").ifEmpty { null }
        )
    }
}
