package com.zaldeno.core.webapp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request as HttpRequest
import unnamed.HttpClientHolder
import unnamed.RemoteConfig
import unnamed.ServerConfig
import unnamed.ZaldeNo

/**
 * A call to the backend (the manifest's API_BASE_URL) made from the bridge. The request is built with
 * its method, path and headers and sent by [hasFailed].
 */
class Request {
    private var method = "GET"
    private var path = "/"
    private var headers: Map<String, String> = emptyMap()
    private var code = 0
    private var message = ""

    fun delete(path: String): Request = apply { method = "DELETE"; this.path = path }
    fun setHeaders(headers: Map<String, String>): Request = apply { this.headers = headers }

    /** Sends the request; true when it failed (no answer, or an answer outside 2xx). */
    suspend fun hasFailed(): Boolean = withContext(Dispatchers.IO) {
        val builder = HttpRequest.Builder().url(ServerConfig.baseUrl(ZaldeNo.appContext) + path)
            .method(method, null)
        headers.forEach { (name, value) -> builder.header(name, value) }
        try {
            HttpClientHolder.client().newCall(builder.build()).execute().use {
                code = it.code
                message = it.message
                !it.isSuccessful
            }
        } catch (e: Exception) {
            message = e.message ?: e.javaClass.simpleName
            true
        }
    }

    fun code(): Int = code
    fun message(): String = message
}

/** Headers for backend calls. */
object APIAccess {
    class Headers {
        private val values = linkedMapOf("Accept" to "application/json")

        /** Adds the user's bearer token ("id": the token the backend issued at registration). */
        fun withAccessToken(kind: String): Headers = apply {
            RemoteConfig.getString("bearer_token")?.takeIf { it.isNotEmpty() }?.let { values["Authorization"] = "Bearer $it" }
        }

        fun get(): Map<String, String> = values
    }

    fun headers(): Headers = Headers()
}
