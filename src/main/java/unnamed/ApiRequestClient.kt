/*
 * Builds OkHttp POST requests whose body is the payload map turned into JSON by Gson, and runs
 * IntegrityTokenSender with this client on Dispatchers.IO. All requests share the OkHttpClient
 * from HttpClientHolder. buildPostRequest reads the bearer token from RemoteConfig and the user
 * agent from UserAgentProvider each time it is called.
 */
package unnamed

import android.content.Context
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends JSON POST requests authorised with the stored bearer token.
 */
class ApiRequestClient(internal val context: Context) {

    internal val client: OkHttpClient = HttpClientHolder.client()

    /**
     * IntegrityTokenSender is the block run on Dispatchers.IO, so the call leaves the caller's
     * thread.
     */
    suspend fun fetchToken(): Result<Any?> =
        withContext(Dispatchers.IO) { IntegrityTokenSender(this@ApiRequestClient)() }

    internal companion object {
        fun ApiRequestClient.buildPostRequest(url: String, payload: Map<String, Any?>): Request {
            val body = Gson().toJson(payload).toRequestBody(
                "application/json; charset=utf-8".toMediaType()
            )
            // The token is read again for every request, so a changed config value applies to the
            // next request that is built.
            val bearerToken = RemoteConfig.getString("bearer_token", "")

            return Request.Builder().apply {
                url(url)
                header("User-Agent", UserAgentProvider.userAgent(context))
                header("Referer", "https://localhost/")
                header("X-requested-with", context.packageName)
                header("Accept", "application/json")
                header("Authorization", "Bearer $bearerToken")

                method("POST", body)
            }.build()
        }
    }
}
