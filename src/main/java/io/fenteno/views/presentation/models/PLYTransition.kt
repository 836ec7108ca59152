package io.fenteno.views.presentation.models

enum class PLYTransitionType(val value: String) {
    PUSH("push"), MODAL("modal"), DIALOG("dialog");

    companion object {
        fun from(value: String?): PLYTransitionType? = values().firstOrNull { it.value == value }
    }
}

/** How a presentation opened by an action comes on screen. */
data class PLYTransition(val type: PLYTransitionType)
