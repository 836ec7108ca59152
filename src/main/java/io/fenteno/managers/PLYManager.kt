package io.fenteno.managers

import android.content.Context
import android.content.pm.PackageManager
import io.fenteno.models.PLYError
import io.fenteno.network.PLYApiService
import io.fenteno.storage.userData.PLYUserAttributeSource
import io.fenteno.storage.userData.PLYUserDataStorage
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The SDK's settings; times in milliseconds. */
data class PLYConfiguration(
    val apiKey: String = "",
    val baseUrl: String = DEFAULT_BASE_URL,
    val receiptStatusPollingFrequency: Long = 2_000,
    val receiptValidationTimeout: Long = 60_000,
    val webCheckoutPollingFrequency: Long = 3_000,
    val webCheckoutTimeout: Long = 15 * 60_000
) {
    companion object {
        const val DEFAULT_BASE_URL = "https://api.fenteno.io"
        /** This system property, else this manifest meta-data, names the backend's base URL. */
        const val BASE_URL_SETTING = "io.fenteno.BASE_URL"

        fun baseUrl(context: Context): String = System.getProperty(BASE_URL_SETTING)
            ?: try {
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString(BASE_URL_SETTING)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            ?: DEFAULT_BASE_URL
    }
}

/** The started SDK: its context, settings and backend. */
object PLYManager {
    private var context: Context? = null
    var configuration = PLYConfiguration()
        private set
    lateinit var apiService: PLYApiService
        private set
    val webCheckoutManager = PLYWebCheckoutManager

    fun configure(context: Context, configuration: PLYConfiguration) {
        this.context = context.applicationContext
        this.configuration = configuration
        apiService = PLYApiService(configuration.baseUrl, configuration.apiKey) { PLYUserDataStorage.userId ?: PLYUserDataStorage.anonymousId }
    }

    fun requireContext(): Context = context ?: throw PLYError.NotConfigured()

    /** The value a user attribute has, whichever [source] set it. */
    @JvmStatic fun userAttribute(key: String, source: PLYUserAttributeSource): Any? =
        PLYUserDataStorage.userAttributesContext()["user"]?.get(key)

    /** Runs a backend call off the main thread; a connection failure becomes PLYError.Network. */
    suspend fun <T> network(block: suspend () -> T): T = withContext(Dispatchers.IO) {
        if (context == null) throw PLYError.NotConfigured()
        try {
            block()
        } catch (e: IOException) {
            throw PLYError.Network(e)
        }
    }
}
