package unnamed

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody

class HttpReply(val code: Int, val body: String?)

/** POST /api/feedback with the user's token; IOException when there is no answer. */
fun OkHttpClient.postFeedback(context: Context, body: String): HttpReply {
    val request = StopGameTask.backendRequest(context, "${ServerConfig.baseUrl(context)}/api/feedback")
        .post(body.toRequestBody(StopGameTask.JSON)).build()
    return newCall(request).execute().use { HttpReply(it.code, it.body?.string()) }
}
