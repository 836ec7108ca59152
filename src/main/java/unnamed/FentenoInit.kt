package unnamed

import android.app.Application
import android.content.Context
import android.util.Log
import io.fenteno.ext.LogLevel
import io.fenteno.ext.Fenteno
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Initializes the Fenteno SDK: reads the API key, attempts init with retry on network errors,
 * loads the custom fonts, and wires the UI handler + event listener.
 *
 *  1. Check if we should skip Fenteno initialization
 *  2. Fetch Fenteno API key
 *  3. Initialize Fenteno SDK with retry
 *  4. Load custom fonts
 *  5. Set up custom UI handler
 *  6. Set up event handler
 *
 * Skips entirely when [skipFenteno] is true or when Fenteno is already initialized.
 *
 * @param skipFenteno True to skip initialization.
 * @param context Context used for init.
 * @param androidDeviceId Device identifier used as the Fenteno user ID.
 */
internal suspend fun FentenoInit(skipFenteno: Boolean, context: Context, androidDeviceId: String) {
    if (skipFenteno || ZaldeNo.isFentenoInitialized()) {
        if (ZaldeNo.isFentenoInitialized()) AppLog.debug("[start] Fenteno already initialized, skipping")
        return
    }

    val fentenoStartTime = System.currentTimeMillis()
    Fenteno.setLogLevel(if (AppConfig.isDebugBuild(context)) LogLevel.DEBUG else LogLevel.WARN)
    Fenteno.setDebugMode(AppConfig.isDebugBuild(context))

    // A missing key throws before any network work, and it is never retried.
    val fentenoAPIKey = ServerConfig.metaString(context, "com.zaldeno.core.FENTENO_API_KEY")
        ?: throw Exception("Fenteno API Key is missing")
    AppLog.debug("[start] Fetched Fenteno API key")
    withContext(Dispatchers.IO) { ZaldeNo.warmUpNetwork() }

    // Implementing retry logic with exponential backoff for Fenteno initialization
    // Only retry on network errors - fail fast for all other errors
    val maxRetries = 3
    var retryCount = 0
    var lastException: Exception? = null
    var isNetworkError = false
    var success = false

    // At most three attempts; the loop ends early on success, an offline device or a non-network
    // error.
    while (retryCount < maxRetries && !success) {
        retryCount++
        if (retryCount > 1) {
            // Device offline: stop retrying
            if (!ZaldeNo.isOnline(context)) {
                Log.w("ACM (AcmeCore)", "[start] Network unavailable, skipping Fenteno retry")
                break
            }
            // Exponential backoff: 2^(retryCount - 1) seconds
            val delayMillis = (1 shl (retryCount - 1)) * 1000L
            AppLog.debug("[start] Waiting ${delayMillis}ms before Fenteno retry $retryCount/$maxRetries")
            delay(delayMillis)
        }
        try {
            AppLog.debug("[start] Attempting to initialize Fenteno (attempt $retryCount/$maxRetries)")
            // A fresh deferred per attempt, so a late callback from an earlier attempt cannot
            // complete this one.
            val startResult = CompletableDeferred<Boolean>()
            // Fenteno is started on the main thread; the outcome arrives through startResult
            withContext(Dispatchers.Main) {
                Fenteno.Builder(context)
                    .apiKey(fentenoAPIKey)
                    .userId(androidDeviceId)
                    .build()
                    .start { isConfigured, error ->
                        if (error != null) {
                            startResult.completeExceptionally(
                                Exception("Fenteno configuration failed: ${error.message}", error)
                            )
                        } else {
                            startResult.complete(isConfigured)
                        }
                    }
            }
            // A false result without an error retries like a network failure and leaves
            // lastException unchanged.
            success = startResult.await()
        } catch (e: Exception) {
            // If the coroutine was cancelled, stop immediately
            if (e is CancellationException) throw e

            lastException = e

            // Check if this is a network-related error
            val errorMessage = e.message ?: ""
            // Only the message text and the immediate cause are inspected here; deeper causes are
            // checked after the loop.
            val isNetworkRelated = errorMessage.contains("No address associated with hostname") ||
                    errorMessage.contains("Unable to resolve host") ||
                    e.cause is UnknownHostException ||
                    e.cause.toString().contains("PLYError\$Network")

            // Overwritten on each failure, so it reflects only the latest attempt.
            isNetworkError = isNetworkRelated

            Log.e(
                "ACM (AcmeCore)",
                "[start] Fenteno initialization failed (attempt $retryCount/$maxRetries, networkError=$isNetworkError)",
                e
            )

            // On a DNS failure in the first attempt, try resolving through DoH before the next retry
            if (isNetworkError && retryCount == 1) {
                Log.w("ACM (AcmeCore)", "[start] DNS failure on attempt 1 — trying DoH fallback for fenteno.io")
                if (ZaldeNo.tryDohFallback()) {
                    AppLog.info("[start] DoH fallback succeeded — next retry will use cached IP")
                } else {
                    Log.w("ACM (AcmeCore)", "[start] DoH fallback also failed — next retry will use system DNS")
                }
            }

            // If this is not a network error, stop retrying and fall through to failure handling
            if (!isNetworkError) {
                Log.e("ACM (AcmeCore)", "[start] Non-network error, stopping retries")
                break
            }
        }
    }

    if (success) {
        ZaldeNo.markReady()
        // Elapsed seconds as a double: 2350 ms gives 2.35.
        val fentenoDuration = (System.currentTimeMillis() - fentenoStartTime) / 1000.0
        AppLog.debug("[start] Fenteno initialized (took ${String.format("%.2f", fentenoDuration)} seconds)")
        // Logs in with the same device ID that was passed to the builder as userId.
        Fenteno.userLogin(androidDeviceId)
        AppLog.debug("[start] Fenteno ready to handle deeplinks")

        // Register custom fonts for paywalls
        try {
            // Font failures are logged and swallowed, so they never block the UI handler and
            // listener setup below.
            AppLog.debug("[start] Registering custom fonts for Fenteno")
            val netflixFont = FontLoader.load(context, R.font.netflix)
            val robotoFont = FontLoader.load(context, R.font.roboto)
            val luckiestGuyFont = FontLoader.load(context, R.font.luckiestguy)
            if (netflixFont != null) {
                AppLog.debug("[start] Netflix font loaded successfully")
            } else {
                Log.w("ACM (AcmeCore)", "[start] Failed to load Netflix font")
            }
            if (robotoFont != null) {
                AppLog.debug("[start] Roboto font loaded successfully")
            } else {
                Log.w("ACM (AcmeCore)", "[start] Failed to load Roboto font")
            }
            if (luckiestGuyFont != null) {
                AppLog.debug("[start] LuckiestGuy font loaded successfully")
            } else {
                Log.w("ACM (AcmeCore)", "[start] Failed to load LuckiestGuy font")
            }
        } catch (e: Exception) {
            Log.e("ACM (AcmeCore)", "[start] Error registering custom fonts", e)
        }

        // Set up custom UI handler for paywalls
        AppLog.debug("[start] Setting up CustomFentenoUIHandler")
        Fenteno.setUiHandler(CustomUiHandler(context))
        (context.applicationContext as? Application)?.let { PaywallState.install(it) }
        // Set up event handler for Fenteno Analytics integration
        AppLog.debug("[start] Setting up FentenoEventHandler for Firebase Analytics integration")
        Fenteno.setEventListener(FentenoEventListener(context))
    } else {
        val totalDuration = (System.currentTimeMillis() - fentenoStartTime) / 1000.0
        Log.e("ACM (AcmeCore)", "[start] Fenteno initialization failed after $retryCount attempts (${String.format("%.2f", totalDuration)} seconds). App will continue without Fenteno.")

        // Only report errors that are not connectivity-related
        lastException?.let { error ->
            // Don't report anything if the device is offline — offline UI handles it
            if (!ZaldeNo.isOnline(context)) {
                AppLog.debug("[start] Fenteno failed and device is offline; not reporting (offline UI handles it)")
                // This return exits the whole function, skipping both reporting paths.
                return
            }
            // Inspect up to five levels of the cause chain for connectivity failures
            var isConnectivityError = ZaldeNo.isNetworkError(error)
            var cause: Throwable? = error
            var depth = 0
            // Checks the exception and at most four causes beyond it, five levels in all, stopping
            // at the first match.
            while (!isConnectivityError && cause != null && depth < 5) {
                // Strips the prefix added in the start callback, so a bare "timeout" can match
                // exactly.
                val message = cause.message?.removePrefix("Fenteno configuration failed: ")?.trim()
                if (message != null) {
                    if (message.equals("timeout", ignoreCase = true) ||
                        message.contains("timed out", ignoreCase = true) ||
                        message.contains("connection closed", ignoreCase = true) ||
                        message.contains("Trust anchor for certification path") ||
                        message.contains("Chain validation failed") ||
                        (message.contains(" not verified:") && message.contains("certificate")) ||
                        ZaldeNo.connectivityErrorMatcher.matches(message) ||
                        ZaldeNo.networkErrorRegex.containsMatchIn(message)
                    ) {
                        isConnectivityError = true
                    }
                }
                cause = cause.cause
                depth++
            }
            if (isConnectivityError) {
                AppLog.debug("[start] Fenteno failed on a connectivity error; not reporting: ${error.message}")
                // Connectivity failures go to reportError tagged fenteno_config; everything
                // else goes to CrashReporter.
                ZaldeNo.reportError(context, "fenteno_config", error)
            } else {
                CrashReporter.getInstance().recordException(error)
            }
        }
    }
}
