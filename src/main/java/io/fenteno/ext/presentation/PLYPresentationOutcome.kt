package io.fenteno.ext.presentation

import io.fenteno.models.PLYPlan

enum class PLYPurchaseResult { PURCHASED, RESTORED }

/** How a presentation ended: why it closed, and what was bought or restored on it. */
data class PLYPresentationOutcome(
    val closeReason: String? = null,
    val result: PLYPurchaseResult? = null,
    val plan: PLYPlan? = null
)
