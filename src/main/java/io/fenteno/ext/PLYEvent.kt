package io.fenteno.ext

/** What the SDK reports to the app's [PLYEventListener]. */
sealed class PLYEvent(val name: String) {
    data class PlacementOpened(val placementId: String) : PLYEvent("PLACEMENT_OPENED")
    data class PresentationOpened(val presentationId: String) : PLYEvent("PRESENTATION_OPENED")
}

fun interface PLYEventListener {
    fun onEvent(event: PLYEvent)
}
