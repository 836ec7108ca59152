package unnamed

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends JSON POST requests authorised with the stored bearer token.
 */
class ApiRequestClient(private val context: Context) {

    private val client: HttpClient = okSessions.get()

    /**
     * SendIntegrityTokenSend is the block run on Dispatchers.IO, so the call leaves the caller's
     * thread.
     */
    suspend fun fetchToken(): Result<Any?> =
        withContext(Dispatchers.IO, SendIntegrityTokenSend(this@ApiRequestClient, null))

    private companion object {
        fun ApiRequestClient.buildPostRequest(url: String, payload: Map<String, Any?>): HttpRequest {
            // The content type declares UTF-8 for the serialized JSON body.
            val body = RequestContent.create(
                Json().toJson(payload),
                ContentType.of("application/json; charset=utf-8")
            )
            // The token is read each time a request is built, so a changed remote value applies to
            // the next request.
            val bearerToken = RemoteConfig.getString("bearer_token", "")

            return HttpRequest(HttpRequest.RequestBuilder().apply {
                url(url)
                header("User-Agent", UserAgentProviders.get(context))
                header("Referer", "https://localhost/")
                header("X-requested-with", context.packageName)
                header("Accept", "application/json")
                header("Authorization", "Bearer $bearerToken")

                method("POST", body)
            })
        }
    }
}
