package io.fenteno.ext.presentation

import android.content.Context
import io.fenteno.internal.presentation.models.Presentation
import io.fenteno.models.PLYPlan
import io.fenteno.views.presentation.PLYPresentationViewController
import io.fenteno.views.presentation.models.PLYTransition

enum class PLYPresentationType { NORMAL, FALLBACK, DEACTIVATED }

/** A presentation as the app sees it. */
data class PLYPresentation(
    val id: String,
    val placementId: String?,
    val type: PLYPresentationType,
    val plans: List<PLYPlan>
)

sealed class PLYPresentationBase {
    /** A presentation fetched from the backend, ready to be shown. */
    class Loaded internal constructor(internal val model: Presentation) : PLYPresentationBase() {
        val presentation: PLYPresentation get() = model.toPublic()
        val type: PLYPresentationType get() = model.type

        /** Opens the presentation's screen; a modal or dialog transition shows it over the caller. */
        fun display(context: Context, transition: PLYTransition? = null) =
            PLYPresentationViewController.show(context, model, transition)
    }
}
