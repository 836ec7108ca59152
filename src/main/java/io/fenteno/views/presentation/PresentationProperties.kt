package io.fenteno.views.presentation

import io.fenteno.internal.presentation.models.Presentation

/** The presentation a screen shows, as its actions see it. */
data class PresentationProperties(val presentation: Presentation)
