/*
 * Opens and closes game sessions on the backend over OkHttp. GameStarter POSTs a new session,
 * stores the threshold the reply gives for its uuid, and returns that uuid. StopGameTask.store
 * runs submitGameStop on the IO dispatcher and maps its success to the same uuid it was given.
 * Both build their requests through backendRequest, so each carries the user agent, the package
 * name, a JSON Accept header and the bearer token read from remote config at call time. The
 * encryption key is loaded in StopGameTask's constructor, so it is in place before any method of
 * the instance runs.
 */
package unnamed

import android.content.Context
import android.util.Log
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * A game session on the backend: [GameStarter] opens it, [StopGameTask.submitGameStop]
 * (StopGameSubmitCoroutine.kt) sends its end with the score, encrypted with [AesHexEncryption].
 */
class StopGameTask(context: Context) {
    val appContext: Context = context.applicationContext
    val httpClient: OkHttpClient = HttpClientHolder.client()
    /**
     * The getter re-reads the base URL on every access, so a changed server config applies without
     * a new instance.
     */
    val sessionEndpoint: String get() = "${ServerConfig.baseUrl(appContext)}/api/games/sessions/stop"

    init {
        AesHexEncryption.loadKey(appContext)
    }

    fun logMessage(message: String) = AppLog.debug("[StopGameTask] $message")

    fun sendLog(message: String, data: Map<String, Any?>) = AppLog.debug("[StopGameTask] $message: $data")

    /**
     * The device uuid is looked up each time a payload is built; a null integrityToken stays in
     * the map as a null value.
     */
    fun buildPayload(
        gameName: String,
        gameUuid: String,
        score: Int,
        pushNotificationToken: String,
        isSecure: Boolean,
        integrityToken: String?
    ): Any = mapOf(
        "game_name" to gameName,
        "game_uuid" to gameUuid,
        "score" to score,
        "device_uuid" to DeviceInfo.getDeviceUuid(appContext),
        "push_notification_token" to pushNotificationToken,
        "security_check_passed" to isSecure,
        "integrity_token" to integrityToken
    )

    /**
     * The encrypted text travels as the single field of a JSON object, {"payload": "..."}.
     */
    fun buildRequest(url: String, encryptedPayload: String): Request =
        backendRequest(appContext, url).post(JSONObject().put("payload", encryptedPayload).toString().toRequestBody(JSON)).build()

    /**
     * use closes the response without reading its body, and any non-2xx code becomes a failure
     * naming it, e.g. "Server returned an error: 500".
     */
    fun parseResponse(response: Response): Result<Unit> = response.use {
        if (it.isSuccessful) Result.success(Unit) else Result.failure(Exception("Server returned an error: ${it.code}"))
    }

    /** The bridge's stopGame: the score of [gameUuid] goes to the backend; the result is the session's uuid. */
    suspend fun store(game: String, gameUuid: String, score: Int): Result<String> =
        withContext(Dispatchers.IO) { submitGameStop(gameUuid, score, game).map { gameUuid } }

    companion object {
        val JSON = "application/json".toMediaType()

        /** A request to the backend with the app's headers and the user's bearer token. */
        fun backendRequest(context: Context, url: String): Request.Builder = Request.Builder()
            .url(url)
            .header("User-Agent", UserAgentProvider.userAgent(context))
            .header("X-requested-with", context.packageName)
            .header("Accept", "application/json")
            .header("Authorization", "Bearer ${RemoteConfig.getString("bearer_token", "")}")
    }
}

/** Opens a game session on the backend; the result is its uuid (the page's [id] when it gives one). */
class GameStarter(context: Context) {
    private val appContext = context.applicationContext

    suspend fun start(game: String, id: String? = null): Result<String> = withContext(Dispatchers.IO) {
        try {
            // A null or blank id, such as "  ", is replaced by a random UUID.
            val body = JSONObject().put("game_name", game).put("game_uuid", id?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString())
            val request = StopGameTask.backendRequest(appContext, "${ServerConfig.baseUrl(appContext)}/api/games/sessions")
                .post(body.toString().toRequestBody(StopGameTask.JSON)).build()
            HttpCall(HttpClientHolder.client(), request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                // The body has already been read, so a non-2xx reply is not parsed and returns the
                // failure right away.
                if (!response.isSuccessful) return@withContext Result.failure(Exception("Server returned an error: ${response.code}"))
                val session = JSONObject(text)
                val uuid = session.getString("game_uuid")
                // isNull is also true when the key is absent, so a reply without a threshold
                // records null for the session.
                ThresholdRegistry.setThreshold(uuid, if (session.isNull("threshold")) null else session.getInt("threshold"))
                Result.success(uuid)
            }
        } catch (e: Exception) {
            // Network, JSON and missing-key errors all end here and are returned as failures
            // rather than thrown.
            Log.e("BAS (ZaldeNo)", "Failed to start game $game", e)
            Result.failure(e)
        }
    }
}
