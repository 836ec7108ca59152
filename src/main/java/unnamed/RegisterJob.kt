/*
 * Builds the registration form once, then posts it, retrying with growing delays until a reply is
 * accepted or the attempts run out. Firebase values are fetched only when a Firebase app exists,
 * and each fetch blocks for up to five seconds.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

/**
 * UserRegistrar's registration: gathers the device's ids, POSTs the form to /api/users and hands
 * the reply to handleRegisterResponse. An I/O error or an unsuccessful reply is tried again, up to
 * maxRetries attempts in all. Runs on the caller's dispatcher (registerAsync puts it on IO).
 */
internal object RegisterJob {

    suspend fun run(registrar: UserRegistrar, lifecycleOwner: LifecycleOwner): Boolean {
        val context = registrar.context
        // Without an initialized Firebase app, both Firebase ids are sent as empty strings and
        // getInstance is never called.
        val firebaseReady = FirebaseApp.getApps(context).isNotEmpty()
        val params = registrar.buildParams(
            uuid = AppConfig.getDeviceUuid(context),
            installReferrer = ReferrerStore.instance.getReferrer(context).orEmpty(),
            firebaseToken = if (firebaseReady) firebaseValue { FirebaseMessaging.getInstance().token } else "",
            firebasePseudoUserId = if (firebaseReady) firebaseValue { FirebaseAnalytics.getInstance(context).appInstanceId } else "",
            appMetricaDeviceId = registrar.fetchAppMetricaDeviceId() ?: "",
            securityCheckPassed = false,
            metaAnonId = null,
            adsConsent = if (RemoteConfig.contains("ads_consent")) RemoteConfig.getBoolean("ads_consent") else null,
        )
        // The request is built once and reused, so every attempt sends the same parameters.
        val request = registrar.buildPostRequest(registrar.buildUserUrl(), params)
        for (attempt in 1..registrar.maxRetries) {
            UserRegistrar.logInfo("Registration attempt $attempt")
            try {
                val registered = registrar.client.newCall(request).execute().use {
                    registrar.handleRegisterResponse(it, lifecycleOwner.lifecycleScope)
                }
                // A reply that handleRegisterResponse rejects falls through to the delay and the
                // next attempt, just as an I/O error does.
                if (registered) return true
            } catch (e: java.io.IOException) {
                AppLog.warning("[register] Registration request failed: ${e.message}")
            }
            // The delay grows linearly: with maxRetries 3, the waits are 1 s after attempt 1 and 2
            // s after attempt 2, with none after the last.
            if (attempt < registrar.maxRetries) delay(RETRY_DELAY_MS * attempt)
        }
        return false
    }

    /**
     * Blocks the calling thread on the task. A timeout, a failure or a null result gives an empty
     * string.
     */
    private fun firebaseValue(task: () -> com.google.android.gms.tasks.Task<String>): String =
        try { Tasks.await(task(), 5, TimeUnit.SECONDS) ?: "" } catch (e: Exception) { "" }

    private const val RETRY_DELAY_MS = 1000L
}
