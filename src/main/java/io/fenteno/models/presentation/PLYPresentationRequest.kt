package io.fenteno.models.presentation

import io.fenteno.ext.presentation.PLYPresentation

/** What to fetch: a placement's presentation or one presentation, with the caller's colours. */
data class PLYPresentationRequest(
    val placementId: String? = null,
    val presentationVendorId: String? = null,
    val backgroundColor: String? = null,
    val closeButtonColor: String? = null,
    val preloadedPresentation: PLYPresentation? = null,
    val transitionType: String? = null
)
