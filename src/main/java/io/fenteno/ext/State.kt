package io.fenteno.ext

/** The store's state, as PLYStoreManager publishes it. */
sealed class State {
    data class WebCheckoutStarted(val provider: String, val clientReferenceId: String, val url: String) : State()
    data class WebCheckoutFinished(val clientReferenceId: String, val paid: Boolean) : State()
}
