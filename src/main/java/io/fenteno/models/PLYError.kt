package io.fenteno.models

/** The SDK's errors. */
sealed class PLYError(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    class Unknown(cause: Throwable? = null) : PLYError(cause?.message ?: "Unknown error", cause)
    class Network(cause: Throwable?) : PLYError(cause?.message ?: "Network error", cause)
    /** The backend answered with an error status. */
    class Api(val status: Int, message: String?) : PLYError("HTTP $status: $message")
    /** The store refused or could not take the payment. */
    class Billing(message: String) : PLYError(message)
    class NotConfigured : PLYError("Fenteno is not started: call Fenteno.Builder(context)...build().start()")
}
