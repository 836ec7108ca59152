/*
 * Runs the one-time SDK startup under ZaldeNo.startMutex. Inside the lock it sets up crash
 * reporting, analytics identity and default consent, and registers the lifecycle observer on the
 * main thread once. It then launches MobileAds and AppLovin setup without waiting and awaits only
 * Fenteno setup on the caller's scope. The started flag decides both the returned Result and
 * whether later calls redo the work.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import io.appmetrica.analytics.AppMetrica
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class StartSequence(private val context: Context) {
    suspend fun start(scope: CoroutineScope): Result<Unit> {
        // The lock spans the whole body, including the Fenteno await, so a second caller checks
        // the started flag only after the first has set it.
        ZaldeNo.startMutex.withLock {
            val tStart = System.currentTimeMillis()
            AppLog.debug("[start] === Starting ZaldeNo (core: 2.20.2) ===")

            if (ZaldeNo.isStarted()) {
                AppLog.debug("[start] We have already started our application. Ignore...")
                return Result.success(Unit)
            }

            try {
                AppLog.debug("[start] Start initializing SDKs")

                SdkInitializer.initialize(context)

                val crashlytics = CrashReporter.getInstance()
                // Crash collection follows the user's opt-out setting, while analytics collection
                // below is switched on unconditionally.
                crashlytics.setCollectionEnabled(!ZaldeNo.isCrashReportingDisabled(context))
                val deviceUUID = ZaldeNo.getUserId(context)
                val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
                firebaseAnalytics.setAnalyticsCollectionEnabled(true)
                // This one device id is shared by Firebase, AppMetrica, AppLovin and Fenteno
                // below.
                firebaseAnalytics.setUserId(deviceUUID)

                // AppMetrica receives the device id as profile id only when a non-empty referrer
                // is stored.
                if (!ReferrerStore.instance.getReferrer(context).isNullOrEmpty()) {
                    AppMetrica.setUserProfileID(deviceUUID)
                }

                AppLog.debug("[start] Setting default consent mode to DENIED for all signals")
                ConsentManager.applyDefaultConsent(context)

                // The flag is marked before the main-thread call, so a retried start does not
                // register the observer a second time.
                if (!ZaldeNo.isLifecycleObserverAdded()) {
                    ZaldeNo.markLifecycleObserverAdded()
                    withContext(Dispatchers.Main) {
                        AppLifecycleObserverInit.run(context)
                    }
                } else {
                    AppLog.debug("[start] AppLifecycleObserver already added, skipping.")
                }

                AppLog.debug("[start] Starting parallel SDK initialization (MobileAds, AppLovin, Fenteno)")

                // These jobs run on ZaldeNo.scope and are not awaited, so their failures skip the
                // catch below and their status may still read false in the log after the await.
                ZaldeNo.scope.launch { MobileAdsInit.run(context) }
                ZaldeNo.scope.launch { AppLovinInit.run(deviceUUID, context) }

                // Check if native billing mode is enabled (skip Fenteno in that case)
                val useNativeBilling = RemoteConfig.isInitialized() &&
                    RemoteConfig.getBoolean("billing_mode") &&
                    BillingSupport.shouldUseNativeBilling(context)

                if (useNativeBilling) {
                    AppLog.debug("[start] Native billing - skipping Fenteno initialization")
                }

                // Only Fenteno is awaited, so a failure from it is rethrown here into the catch
                // below.
                val fentenoInitializer = scope.async { FentenoInit(useNativeBilling, context, deviceUUID) }

                AppLog.debug("[start] Waiting for Fenteno initialization to complete...")
                fentenoInitializer.await()

                AppLog.debug("[start] Fenteno initialized (MobileAds + AppLovin running in background)")

                // Elapsed milliseconds divided by 1000.0, so 2340 ms logs as 2.34 seconds.
                val totalTime = (System.currentTimeMillis() - tStart) / 1000.0
                AppLog.debug(
                    "[start] === ZaldeNo Initialization completed (total: %.2f seconds) ===".format(
                        totalTime
                    )
                )
                AppLog.debug("[start] SDK status: MobileAds=${ZaldeNo.isMobileAdsInitialized()}, AppLovin=${ZaldeNo.isAppLovinInitialized()}, Fenteno=${ZaldeNo.isFentenoInitialized()}")

                // Start counts as done only if Fenteno is ready or native billing replaces it.
                // Otherwise the flag stays false and a later call retries.
                ZaldeNo.setStarted(ZaldeNo.isFentenoInitialized() || useNativeBilling)

                // This failure is returned, not thrown, so the catch below does not report it.
                return if (ZaldeNo.isStarted()) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception("Fenteno failed to initialize"))
                }

            } catch (e: Exception) {
                Log.e("BAS (ZaldeNo)", "[start] Error during initialization", e)

                // Don't report CancellationException to Crashlytics
                if (e is CancellationException) {
                    AppLog.debug("[start] Initialization cancelled cleanly, not reporting to Crashlytics")
                } else {
                    // Report real errors to Crashlytics
                    try {
                        // A crash reporter failure is only logged, and the original error is still
                        // returned.
                        CrashReporter.getInstance().recordException(e)
                    } catch (crashlyticsError: Exception) {
                        Log.e(
                            "BAS (ZaldeNo)",
                            "[start] Failed to log exception to Crashlytics",
                            crashlyticsError
                        )
                    }
                }
                // Returning inside withLock still releases the mutex, so a later call can retry.
                return Result.failure(e)
            }
        }
    }
}
