package io.fenteno.views.flows

import io.fenteno.ext.presentation.PLYPresentation
import io.fenteno.ext.presentation.PLYPresentationBase

object PLYFlowManager {
    /** The public presentation of a loaded flow step. */
    @JvmStatic fun presentationOf(loaded: PLYPresentationBase.Loaded): PLYPresentation = loaded.presentation
}
