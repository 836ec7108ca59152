package io.fenteno.network

import io.fenteno.models.PLYError
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/** A receipt's state on the backend: pending, validated, expired (with an email hint) or invalid. */
data class PLYReceiptStatus(val status: String, val emailHint: String? = null) {
    val isFinal: Boolean get() = status != "pending"
}

/** The paywall backend's HTTP API. Blocking: call it through PLYManager.network. */
class PLYApiService(private val baseUrl: String, private val apiKey: String, private val userId: () -> String) {

    /** Checks the API key; the answer names the app. */
    fun fetchApp(): JSONObject = get("/v1/app")

    fun fetchPresentation(placementId: String?, presentationId: String?): JSONObject = get(
        if (placementId != null) "/v1/presentations?placement_id=${placementId.encoded()}&user_id=${userId().encoded()}"
        else "/v1/presentations?presentation_id=${presentationId.orEmpty().encoded()}&user_id=${userId().encoded()}"
    )

    fun checkReceipt(receiptId: String): PLYReceiptStatus =
        get("/v1/receipts/${receiptId.encoded()}").let { PLYReceiptStatus(it.getString("status"), it.optString("email_hint").ifEmpty { null }) }

    /** Whether the web checkout with this client reference has been paid. */
    fun checkWebCheckout(clientReferenceId: String): Boolean = get("/v1/web-checkouts/${clientReferenceId.encoded()}").getBoolean("paid")

    private fun get(path: String): JSONObject {
        val connection = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        try {
            connection.setRequestProperty("Authorization", "Bearer $apiKey")
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            val status = connection.responseCode
            if (status !in 200..299) {
                throw PLYError.Api(status, connection.errorStream?.bufferedReader()?.use { it.readText() })
            }
            return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }

    private fun String.encoded(): String = URLEncoder.encode(this, "UTF-8")
}
