/*
 * Fetches a messages payload from the configured server with an authenticated GET request and
 * turns the HTTP reply into a Result. fetchMessages builds the request from the base URL and a
 * bearer token read from remote config. It runs the blocking call on the IO dispatcher and hands
 * the response to parseResponse. A non-success code, an empty body or JSON that Gson cannot parse
 * comes back as Result.failure. Exceptions thrown by execute itself are not caught here and
 * propagate to the caller.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class MessageRepository(private val context: Context) {
    private val client: OkHttpClient = HttpClientHolder.client()
    private val gson = Gson()

    private fun getMessagesUrl(): String = "${ServerConfig.getBaseUrl(context)}/api/messages"

    private fun buildRequest(url: String): Request {
        val bearerToken = RemoteConfig.getString("bearer_token", "")

        return Request.Builder()
            .url(url)
            .header("User-Agent", UserAgentProvider.userAgent(context))
            .header("Referer", "https://localhost/")
            .header("X-requested-with", context.packageName)
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $bearerToken")
            .get()
            .build()
    }

    private fun logDebug(message: String, data: Map<String, Any?>? = null) {
        AppLog.debug(message + (data?.let { ": $it" } ?: ""))
    }

    suspend fun fetchMessages(): Result<MessagesPayload> = withContext(Dispatchers.IO) {
        // execute blocks the thread, which is why this runs on Dispatchers.IO; use closes the
        // response once parseResponse returns or throws.
        client.newCall(buildRequest(getMessagesUrl())).execute().use { parseResponse(it) }
    }

    private fun parseResponse(response: Response): Result<MessagesPayload> {
        // An OkHttp body can be consumed only once, so it is read into a string here and that same
        // string is used for both logging and parsing.
        val body = response.body?.string()
        logDebug("Received response", mapOf(
            "code" to response.code,
            "body" to body
        ))

        // A 200 reply with an empty body is treated as an error just like a 4xx or 5xx, and both
        // report the status code.
        if (!response.isSuccessful || body.isNullOrEmpty()) {
            return Result.failure(Exception("Server returned an error: ${response.code}"))
        }

        return try {
            Result.success(gson.fromJson(body, MessagesPayload::class.java))
        } catch (e: Exception) {
            Log.e("ACME (AcmeWorks)", "Error parsing response", e)
            Result.failure(e)
        }
    }
}
