/*
 * Sets up the Meta app events SDK and sends StartTrial, AdImpression and InitiatedCheckout events,
 * gated on app id and client token metadata and on ads consent. Calling registerLifecycleCallbacks
 * before initialize lets ActivityTracker count started activities and remember the resumed one.
 * After the SDK starts, replayForegroundState copies that state into the SDK's
 * ActivityLifecycleTracker and unregisters the tracker. StartTrial is settled once per install
 * through a RemoteConfig flag. If the SDK is not ready, the event is queued in RemoteConfig and
 * sent by flushPendingStartTrial on initialize or applyConsent. applyConsent can also launch the
 * deferred initialize on the IO scope.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.zaldeno.core.application.MyApplication
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import com.facebook.appevents.internal.ActivityLifecycleTracker

object MetaAttribution {

    const val FIELD_META_ANON_ID = "meta_anon_id"

    const val FIELD_ADVERTISING_ID = "advertising_id"
    const val FIELD_ADS_CONSENT = "ads_consent"
    const val EVENT_PARAM_EVENT_ID = "event_id"
    const val START_TRIAL_EVENT_ID_SUFFIX = ":start_trial"

    /** All-zero advertising id. */
    private const val ZERO_ADVERTISING_ID = "00000000-0000-0000-0000-000000000000"

    /**
     * Shared by every event method through getLogger; set here by initialize, or lazily by
     * getLogger when initialize did not create it.
     */
    @Volatile
    private var logger: AppEventsLogger? = null

    /**
     * Written only inside the synchronized initialize, but read without the lock by applyConsent,
     * registerLifecycleCallbacks and the logging methods, so it is volatile.
     */
    @Volatile
    private var initialized = false

    /** Scope for the deferred initialization after consent is granted. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Locking on the object keeps a startup call and the coroutine launched by applyConsent from
     * both initializing the SDK.
     */
    fun initialize(app: Application) {
        synchronized(this) {
            if (initialized) return
            // Without credentials the consent check is skipped, and the call ends in the
            // not-configured branch below.
            if (hasMetaCredentials(app)) {
                // With credentials present, wait until ads consent is granted.
                if (getAdsConsent(app) != true) {
                    AppLog.info("Meta attribution waiting for ads consent")
                    return
                }
            }
            val appId = ServerConfig.metaString(app, "com.zaldeno.core.FACEBOOK_APP_ID")?.ifEmpty { null }
            val clientToken = ServerConfig.metaString(app, "com.zaldeno.core.FACEBOOK_CLIENT_TOKEN")?.ifEmpty { null }
            if (appId.isNullOrEmpty() || clientToken.isNullOrEmpty()) {
                AppLog.info("Meta attribution not configured (no FACEBOOK_APP_ID / FACEBOOK_CLIENT_TOKEN), skipping")
                // The SDK will not start, so the tracker is detached and its remembered activity
                // dropped.
                app.unregisterActivityLifecycleCallbacks(ActivityTracker)
                ActivityTracker.clearResumed()
                return
            }

            try {
                // Any failure here is non-fatal.
                FacebookSdk.setApplicationId(appId)
                FacebookSdk.setClientToken(clientToken)
                val debug = AppConfig.isDebugBuild(app)
                FacebookSdk.setIsDebugEnabled(debug)
                if (debug) {
                    FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
                }
                // Advertiser id collection follows the stored ads consent.
                val consent = RemoteConfig.getBoolean("ads_consent", false)
                // Example: if consent is not required, this is true. If it is required, a remote
                // ads_consent of true with a stored value of null gives true, while a stored false
                // gives false.
                val collectAdvertiserId = !AppConfig.requiresConsent(app) || (
                    consent && AdsConsentStore.read(app) != false
                )
                FacebookSdk.setAdvertiserIDCollectionEnabled(collectAdvertiserId)
                // The app id, token, debug flags and advertiser id setting are all applied before
                // sdkInitialize reads them.
                FacebookSdk.sdkInitialize(app)
                FacebookSdk.fullyInitialize()
                FacebookSdk.setAutoLogAppEventsEnabled(true)
                logger = AppEventsLogger.newLogger(app)
                // This is set before the queued StartTrial flush. If a later step throws, the
                // catch block sees true and leaves the tracker for the posted replay.
                initialized = true
                // Replay the foreground state the SDK missed before it was initialized.
                Handler(Looper.getMainLooper()).post { replayForegroundState(app) }
                flushPendingStartTrial(app)
                AppLog.info("Meta attribution initialized (app id $appId)")
            } catch (t: Throwable) {
                Log.e("NXC (NexusCore)", "Failed to initialize Meta attribution (non-fatal)", t)
                // The SDK did not come up; stop tracking activities.
                if (!initialized) {
                    app.unregisterActivityLifecycleCallbacks(ActivityTracker)
                    ActivityTracker.clearResumed()
                }
            }
        }
    }

    /**
     * Both values must be present and non-empty; a missing app id returns false without reading
     * the token.
     */
    fun hasMetaCredentials(context: Context): Boolean {
        val appId = ServerConfig.metaString(context, "com.zaldeno.core.FACEBOOK_APP_ID")?.ifEmpty { null }
        if (appId.isNullOrEmpty()) return false
        val clientToken = ServerConfig.metaString(context, "com.zaldeno.core.FACEBOOK_CLIENT_TOKEN")?.ifEmpty { null }
        return !clientToken.isNullOrEmpty()
    }

    /** Whether intentional Meta conversion events (StartTrial / InitiatedCheckout) may be sent. */
    fun getAdsConsent(context: Context): Boolean? {
        // Returns true, false or null (undecided). Example: consent required, ads_consent stored
        // remotely, and AdsConsentStore.read giving null yields the remote boolean.
        if (!hasMetaCredentials(context)) return null
        if (!AppConfig.requiresConsent(context)) return true
        // Until ads_consent has been written, consent counts as undecided rather than refused.
        if (!RemoteConfig.contains("ads_consent")) return null
        return AdsConsentStore.read(context)
            ?: RemoteConfig.getBoolean("ads_consent", false)
    }

    /**
     * Applies ads consent to the Meta SDK, flushing a queued StartTrial or performing the deferred
     * initialization once collection is allowed.
     */
    fun applyConsent(context: Context, consent: Boolean) {
        if (!hasMetaCredentials(context)) return
        try {
            // Example: consent=true with a stored false gives false, so a stored refusal overrides
            // the passed value whenever consent is required.
            val effective = if (AppConfig.requiresConsent(context)) consent && AdsConsentStore.read(context) != false else true
            FacebookSdk.setAdvertiserIDCollectionEnabled(effective)
            AppLog.info("Meta advertiser ID collection set to $effective (consent=$consent)")
            // Once initialized, automatic event logging follows the same effective consent.
            if (initialized) {
                FacebookSdk.setAutoLogAppEventsEnabled(effective)
                if (effective) flushPendingStartTrial(context)
            } else if (effective) {
                // Not initialized yet; now that collection is allowed, perform the deferred init.
                val app = context.applicationContext as Application
                // initialize rechecks getAdsConsent itself, so it still returns early unless that
                // reads true.
                scope.launch { initialize(app) }
            }
        } catch (t: Throwable) {
            Log.w("NXC (NexusCore)", "Failed to apply consent to Meta SDK", t)
        }
    }

    /** Tracks started and resumed activities until the SDK's own lifecycle tracking takes over. */
    object ActivityTracker : Application.ActivityLifecycleCallbacks {
        @Volatile
        var resumed: WeakReference<Activity>? = null
            private set
        /**
         * Count of started activities minus stopped ones. syncForegroundCount writes it into the
         * SDK's counter.
         */
        val started = AtomicInteger(0)
        override fun onActivityResumed(activity: Activity) {
            resumed = WeakReference(activity)
            // Syncing on each resume keeps the SDK's counter aligned as soon as it begins
            // tracking.
            syncForegroundCount()
        }

        override fun onActivityPaused(activity: Activity) {
            // Clears only when the paused activity is the remembered one, so a late pause of an
            // older activity does not drop a newer resume.
            if (resumed?.get() === activity) resumed = null
        }
        override fun onActivityStarted(activity: Activity) {
            started.incrementAndGet()
        }
        override fun onActivityStopped(activity: Activity) {
            started.decrementAndGet()
        }
        override fun onActivityCreated(
            activity: Activity,
            savedInstanceState: Bundle?
        ) {
        }

        override fun onActivitySaveInstanceState(
            activity: Activity,
            outState: Bundle
        ) {
        }

        override fun onActivityDestroyed(activity: Activity) {}

        fun clearResumed() {
            resumed = null
        }
    }

    /** Starts tracking activities until Meta is initialized. */
    fun registerLifecycleCallbacks(app: MyApplication) {
        // After initialization the SDK tracks lifecycles itself, so the tracker is not attached
        // again.
        if (initialized) return
        app.registerActivityLifecycleCallbacks(ActivityTracker)
    }

    private fun syncForegroundCount() {
        try {
            // The SDK's started-activity counter is private, so it is aligned via reflection.
            val startedCount = ActivityTracker.started.get()
            // Skips negative counts, and does nothing before the SDK is tracking activities.
            if (startedCount >= 0 && ActivityLifecycleTracker.isTracking()) {
                // The field is static, so it is read and written with a null receiver.
                val field = ActivityLifecycleTracker::class.java.getDeclaredField("activityReferences")
                    .apply { isAccessible = true }
                val current = field.getInt(null)
                if (current != startedCount) {
                    field.setInt(null, startedCount)
                    AppLog.info("Meta lifecycle callbacks registered late; start count $current -> $startedCount")
                }
            }
        } catch (t: Throwable) {
            // Non-fatal: first-session events then stay flagged as background.
            Log.e(
                "NXC (NexusCore)",
                "Meta foreground count not reachable; first-session events stay flagged as background (non-fatal)",
                t
            )
        }
    }

    /** Replays the foreground state that predates the SDK's lifecycle registration. */
    private fun replayForegroundState(app: Application) {
        // Captured before clearResumed wipes the reference.
        val resumed = ActivityTracker.resumed?.get()
        // Detaching first stops the tracker from changing the counts while they are being
        // replayed.
        app.unregisterActivityLifecycleCallbacks(ActivityTracker)
        ActivityTracker.clearResumed()

        try {
            // Only when the SDK is tracking activities
            if (!ActivityLifecycleTracker.isTracking()) return
            syncForegroundCount()

            // Replay the missed resume if the SDK has no current activity.
            if (resumed != null && !resumed.isFinishing) {
                val currentActivity = ActivityLifecycleTracker.getCurrentActivity()
                // The replay happens only when the SDK has no current activity, so an activity the
                // SDK already saw is not resumed twice.
                if (currentActivity == null) {
                    ActivityLifecycleTracker.onActivityCreated(resumed)
                    ActivityLifecycleTracker.onActivityResumed(resumed)
                    AppLog.info(
                        "Meta lifecycle callbacks registered late; replayed resume of ${resumed.javaClass.simpleName}"
                    )
                }
            }
        } catch (t: Throwable) {
            Log.e("NXC (NexusCore)", "Failed to replay the missed Meta foreground state (non-fatal)", t)
        }
    }

    private fun flushPendingStartTrial(context: Context) {
        // A value of zero or less, or a missing currency, means nothing is queued, and the keys
        // are left as they are.
        val priceAmount = RemoteConfig.getDouble("meta_pending_purchase_value", 0.0)
        if (priceAmount <= 0) return
        val priceCurrency = RemoteConfig.getString("meta_pending_purchase_currency", null) ?: return

        // Both keys are removed before logging, so a queued StartTrial is sent at most once even
        // if logging then fails.
        RemoteConfig.remove("meta_pending_purchase_value")
        RemoteConfig.remove("meta_pending_purchase_currency")
        AppLog.debug("Flushing queued Meta StartTrial ($priceAmount $priceCurrency)")
        logStartTrialEvent(context, priceCurrency, priceAmount)
    }

    private fun logStartTrialEvent(
        context: Context,
        currency: String?,
        value: Double
    ) {
        try {
            // Event id used to de-duplicate StartTrial.
            val eventId = AppConfig.getAppPrefix(context) + START_TRIAL_EVENT_ID_SUFFIX
            val parameters = Bundle()
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
            parameters.putString(EVENT_PARAM_EVENT_ID, eventId)
            // Both calls go through getLogger, so they use the same cached logger.
            getLogger(context)
                .logEvent("StartTrial", value, parameters)
            // Send right away instead of waiting for the automatic flush.
            getLogger(context).flush()
            AppLog.info("Meta StartTrial event logged ($value $currency, event_id=$eventId)")
        } catch (t: Throwable) {
            Log.w("NXC (NexusCore)", "Failed to log Meta StartTrial event", t)
        }
    }

    /** Logs a paid ad impression to Meta. */
    fun logAdImpression(context: Context, adType: String?, revenue: Double, currency: String) {
        // The event is sent only for positive revenue after initialization with consent true;
        // otherwise it is dropped, not queued.
        if (initialized && !(revenue <= 0) && getAdsConsent(context) == true) {
            try {
                val parameters = Bundle()
                parameters.putString("ad_type", adType)
                parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
                getLogger(context).logEvent("AdImpression", revenue, parameters)
                AppLog.info("Meta AdImpression logged ($adType, $revenue $currency)")
            } catch (t: Throwable) {
                Log.w("NXC (NexusCore)", "Failed to log Meta AdImpression event", t)
            }
        }
    }

    /** Logs an initiated checkout to Meta. */
    fun logInitiatedCheckout(context: Context, productId: String?, paywallId: String?, placementId: String?) {
        // InitiatedCheckout is dropped, not queued, when the SDK is not ready or consent is not
        // true.
        if (!initialized || getAdsConsent(context) != true) return
        try {
            val parameters = Bundle()
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product")
            // Blank or null ids are left out of the parameters rather than sent as empty strings.
            if (!productId.isNullOrBlank()) {
                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId)
            }
            if (!paywallId.isNullOrBlank()) {
                parameters.putString("paywall_id", paywallId)
            }
            if (!placementId.isNullOrBlank()) {
                parameters.putString("placement_id", placementId)
            }
            getLogger(context).logEvent(
                AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT,
                parameters
            )
            AppLog.info("Meta InitiatedCheckout logged (plan=$productId, paywall=$paywallId, placement=$placementId)")
        } catch (t: Throwable) {
            Log.w("NXC (NexusCore)", "Failed to log Meta InitiatedCheckout event", t)
        }
    }

    /**
     * Logs StartTrial once per install, or queues it until the SDK is initialized and consent allows it.
     */
    fun trackStartTrial(priceAmount: Double, context: Context) {
        if (!hasMetaCredentials(context)) return

        // The flag is set before the send-or-queue decision, so a queued StartTrial also counts as
        // settled and later calls skip even if the queue is never flushed.
        if (RemoteConfig.getBoolean("meta_start_trial_settled", false)) {
            AppLog.info("Meta StartTrial already settled for this install, skipping")
            return
        }
        RemoteConfig.putBoolean("meta_start_trial_settled", true)

        // The currency is always EUR, whatever the price source.
        val priceCurrency = "EUR"

        if (!initialized || getAdsConsent(context) != true) {
            // Queued values are held until flushPendingStartTrial runs from initialize or
            // applyConsent.
            RemoteConfig.putDouble("meta_pending_purchase_value", priceAmount)
            RemoteConfig.putString("meta_pending_purchase_currency", priceCurrency)
            AppLog.info("Meta SDK not ready, StartTrial queued ($priceAmount $priceCurrency)")
            return
        }

        logStartTrialEvent(context, priceCurrency, priceAmount)
    }

    /** Lazily creates (and caches) the SDK logger, so every event-logging site shares one instance. */
    private fun getLogger(context: Context): AppEventsLogger {
        // Reuses the logger from initialize when present; otherwise it creates one from the
        // application context and caches it.
        logger?.let { return it }
        val created = AppEventsLogger.newLogger(context.applicationContext)
        logger = created
        return created
    }

}
