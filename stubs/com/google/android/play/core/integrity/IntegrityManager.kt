/*
 * Stand-in for the Play Integrity API (com.google.android.play:integrity), which no registry here
 * serves: only the members the app calls. There is no Play service on this machine, so the token
 * is a plain, unsigned record of the request (package, cloud project number, nonce) for the backend
 * stand-in to store; it attests nothing.
 */
package com.google.android.play.core.integrity

import android.content.Context
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject

class IntegrityTokenRequest private constructor(val nonce: String?, val cloudProjectNumber: Long?) {
    class Builder {
        private var nonce: String? = null
        private var cloudProjectNumber: Long? = null
        fun setNonce(nonce: String) = apply { this.nonce = nonce }
        fun setCloudProjectNumber(number: Long) = apply { cloudProjectNumber = number }
        fun build() = IntegrityTokenRequest(nonce, cloudProjectNumber)
    }

    companion object {
        @JvmStatic fun builder() = Builder()
    }
}

class IntegrityTokenResponse(private val token: String) {
    fun token(): String = token
}

class IntegrityManager internal constructor(private val context: Context) {
    fun requestIntegrityToken(request: IntegrityTokenRequest): Task<IntegrityTokenResponse> {
        val record = JSONObject().put("package_name", context.packageName)
            .put("cloud_project_number", request.cloudProjectNumber).put("nonce", request.nonce)
        return Tasks.forResult(IntegrityTokenResponse(Base64.encodeToString(record.toString().toByteArray(), Base64.NO_WRAP)))
    }
}

object IntegrityManagerFactory {
    @JvmStatic fun create(context: Context) = IntegrityManager(context.applicationContext)
}
