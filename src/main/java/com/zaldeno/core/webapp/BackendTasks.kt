package com.zaldeno.core.webapp

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.AppLog
import unnamed.HttpClientHolder
import unnamed.ServerConfig
import unnamed.StopGameTask

/** POST /api/messages/{id}/read; false when the backend doesn't mark it (no such message, no answer). */
class MarkMessageAsReadTask(context: Context) {
    private val appContext = context.applicationContext

    suspend fun markAsRead(messageId: Int): Boolean = withContext(Dispatchers.IO) {
        try {
            val request = StopGameTask.backendRequest(appContext, "${ServerConfig.baseUrl(appContext)}/api/messages/$messageId/read")
                .post(ByteArray(0).toRequestBody(null)).build()
            HttpClientHolder.client().newCall(request).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            AppLog.warning("Mark message $messageId as read failed: ${e.message}")
            false
        }
    }
}

/** PUT /api/user/nickname; the result is the backend's "updated". */
class NicknameUpdateTask(context: Context) {
    private val appContext = context.applicationContext

    suspend fun update(nickname: String): Result<Boolean?> = withContext(Dispatchers.IO) {
        try {
            val request = StopGameTask.backendRequest(appContext, "${ServerConfig.baseUrl(appContext)}/api/user/nickname")
                .put(JSONObject().put("nickname", nickname).toString().toRequestBody(StopGameTask.JSON)).build()
            HttpClientHolder.client().newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) Result.failure(Exception("Server returned an error: ${response.code}"))
                else Result.success(JSONObject(body).optBoolean("updated"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
