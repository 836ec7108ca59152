package io.fenteno.views.presentation.views

import android.content.Context
import android.widget.FrameLayout
import io.fenteno.ext.presentation.PLYPresentationAction
import io.fenteno.internal.presentation.models.Action

/** The view a presentation's content is drawn in. */
class FentenoView(context: Context) : FrameLayout(context) {
    companion object {
        /** What a tap on an element with [action] runs; null when the action names nothing there is. */
        fun presentationActionOf(action: Action): PLYPresentationAction? = action.toPresentationAction(null)
    }
}
