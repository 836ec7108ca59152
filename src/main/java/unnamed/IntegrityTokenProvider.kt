/*
 * Requests a Play Integrity token on the IO dispatcher, blocking that thread for up to 30 seconds
 * on the task. Any exception, including a timeout, is logged and becomes null.
 */
package unnamed

import android.content.Context
import android.util.Base64
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Asks Play Integrity for a token for the given action; null when none is obtained. */
object IntegrityTokenProvider {
    suspend fun requestToken(context: Context, cloudProjectNumber: Long, action: String): String? = withContext(Dispatchers.IO) {
        try {
            // The nonce is the action plus a random UUID, Base64-encoded URL-safe without padding
            // or line breaks, so each request carries a fresh nonce.
            val request = IntegrityTokenRequest.builder()
                .setCloudProjectNumber(cloudProjectNumber)
                .setNonce(Base64.encodeToString("$action-${UUID.randomUUID()}".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
                .build()
            Tasks.await(IntegrityManagerFactory.create(context).requestIntegrityToken(request), 30, TimeUnit.SECONDS).token()
        } catch (e: Exception) {
            AppLog.warning("[integrity] No Play Integrity token for $action: ${e.message}")
            null
        }
    }
}
