package io.fenteno.managers.presentation

import io.fenteno.ext.Fenteno
import io.fenteno.ext.presentation.PLYPresentationBase
import io.fenteno.internal.presentation.models.Presentation
import io.fenteno.managers.PLYManager
import io.fenteno.models.presentation.PLYPresentationRequest

/** Fetches the presentation of a placement, or one presentation by id, from the backend. */
suspend fun Fenteno.fetchAsyncPresentationInternal(request: PLYPresentationRequest): PLYPresentationBase.Loaded {
    val json = PLYManager.network { PLYManager.apiService.fetchPresentation(request.placementId, request.presentationVendorId) }
    return PLYPresentationBase.Loaded(Presentation.fromJson(json, request))
}
