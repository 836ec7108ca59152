package unnamed

import android.app.KeyguardManager
import android.content.Context
import com.google.gson.Gson
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/** The device checks and the Play Integrity token that go with a score. */
object IntegrityChecker {
    /** A screen lock is set (PIN, pattern or password). */
    fun isDeviceSecure(context: Context): Boolean =
        context.getSystemService(KeyguardManager::class.java)?.isDeviceSecure == true

    suspend fun requestIntegrityToken(context: Context, cloudProjectNumber: Long, action: String): String? =
        IntegrityTokenProvider.requestToken(context, cloudProjectNumber, action)
}

object CloudConfig {
    fun getCloudProjectNumber(context: Context): Long = ServerConfig.cloudProjectNumber(context) ?: 0L
}

object DeviceInfo {
    fun getDeviceUuid(context: Context): String = AppConfig.getDeviceUuid(context)

    /** The push token, where one was stored ("push_token"). */
    fun getPushToken(context: Context): String? = RemoteConfig.getString("push_token")
}

class JsonEncoder {
    fun encode(value: Any): String = Gson().toJson(value)
}

/** A blocking call of the HTTP client. */
class HttpCall(private val client: OkHttpClient, private val request: Request) {
    fun execute(): Response = client.newCall(request).execute()
}

/**
 * AES-256-CBC with PKCS#5 padding, written as hex: a random 16-byte IV, then the cipher text. The
 * key is the SHA-256 of the manifest setting com.zaldeno.core.SCORE_ENCRYPTION_KEY, which the
 * backend shares.
 */
object AesHexEncryption {
    const val KEY_SETTING = "com.zaldeno.core.SCORE_ENCRYPTION_KEY"
    @Volatile private var key: ByteArray? = null

    fun loadKey(context: Context) {
        key = ServerConfig.metaString(context, KEY_SETTING)?.let { MessageDigest.getInstance("SHA-256").digest(it.toByteArray()) }
    }

    fun encrypt(plain: String): String {
        val secret = key ?: throw IllegalStateException("No $KEY_SETTING setting")
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(secret, "AES"), IvParameterSpec(iv))
        return (iv + cipher.doFinal(plain.toByteArray())).joinToString("") { "%02x".format(it) }
    }
}
