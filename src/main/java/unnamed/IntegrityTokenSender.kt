/*
 * Sends a Play Integrity token to the server: it reads the cloud project number, requests a token
 * for the "register" action, posts the token to the integrity endpoint, and maps each outcome to a
 * Result.
 */
package unnamed

import android.util.Log
import unnamed.ApiRequestClient.Companion.buildPostRequest

/** Requests a Play Integrity token and sends it to the server. */
internal class IntegrityTokenSender(private val client: ApiRequestClient) {
    suspend operator fun invoke(): Result<Boolean> {
        // A missing number becomes 0, so both a missing and a non-positive number skip sending.
        // That case returns success(false) rather than a failure.
        val cloudProjectNumber = ServerConfig.cloudProjectNumber(client.context) ?: 0L
        if (cloudProjectNumber <= 0L) {
            AppLog.debug("[integrity] No cloud project number configured, not sending a Play Integrity token")
            return Result.success(false)
        }

        val token = IntegrityTokenProvider.requestToken(
            client.context,
            cloudProjectNumber,
            "register"
        )
        // If no token can be obtained, a failure is returned and no request is made.
        if (token == null) return Result.failure(Exception("No Play Integrity token"))

        val url = "${ServerConfig.baseUrl(client.context)}/api/user/integrity"
        AppLog.debug("[integrity] Sending Play Integrity token to $url")

        return try {
            val response = client.client.newCall(
                client.buildPostRequest(url, mapOf("integrity_token" to token))
            ).execute()
            val code = response.code
            // The response is closed right after the code is read; isSuccessful is checked
            // afterwards and depends only on that status code.
            response.close()
            AppLog.debug("[integrity] Received response: $code")
            if (response.isSuccessful) {
                Result.success(true)
            } else {
                Result.failure(Exception("Server returned an error: $code"))
            }
        } catch (e: Exception) {
            // Any exception from building or executing the request is logged and returned as a
            // failure instead of being thrown.
            Log.e("CORE (Northwind)", "[integrity] Error sending Play Integrity token", e)
            Result.failure(e)
        }
    }
}
