/*
 * Lets the JavaScript page in a WebView reach native Android features: preferences, sign-in data,
 * audio, sensors, analytics, alarms, notifications, billing and device jobs. Each
 * @JavascriptInterface method either returns a value at once or starts work in the current host's
 * lifecycleScope. Slow work replies later by evaluating script in the page. reportSuccess and
 * reportFailure/reportFailureDetail call DEFAULT.RESPONSE_HANDLER under an action name, and
 * sendEvent hands {"event", "response"} to handleBasResponse. The host field is shared by every
 * method and can be replaced through updateActivity, so each call uses whichever host is current
 * then; release lets go of the page's sensors.
 */
package com.zaldeno.core.webapp

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldeno.core.webapp.BASInterface.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.AppEventQueue
import unnamed.AppSession
import unnamed.AppLog
import unnamed.NativeCallbacks
import unnamed.RemoteConfig
import unnamed.ServerConfig
import unnamed.StopGameTask
import unnamed.WebAppHost
import unnamed.ZaldeNo
import unnamed.NativeBillingManager
import unnamed.RevenueCat
import unnamed.onContentLoaded
import unnamed.playSound
import unnamed.watch
import unnamed.runJavascript
import unnamed.setIncludeServerTrafficInCache

/**
 * Bridge object whose methods the page calls by name; host is a var so updateActivity can point
 * later calls at a new activity, while webView supplies a context and the view that camera capture
 * and device info work with.
 */
class WebAppInterface(var host: WebAppHost, val webView: WebView, val nativeCallbacks: NativeCallbacks) {

    /**
     * One Gson instance serves all conversions here: toJson for getAllAsJSON and handleMessages,
     * and the one-argument fromJson calls that turn the page's settings and options strings into
     * the types the host's audio and sporadic playback methods take.
     */
    private val gson = Gson()

    /**
     * The constants copy BASInterface values under names reachable through this class; being const
     * val, each must resolve to a compile-time constant.
     */
    companion object {

        // region Settings
        const val SETTING_ALLOW_HONOR_SILENT_MODE = BASInterface.Settings.ALLOW_HONOR_SILENT_MODE
        // Besides naming a setting, this key and the one above are the preference keys that
        // redAlertAudioOverride and allowHonorSilentMode read, so renaming either changes which
        // stored flag is consulted.
        const val SETTING_RED_ALERT_AUDIO_OVERRIDE = BASInterface.Settings.RED_ALERT_AUDIO_OVERRIDE
        // endregion

        // region Audio constants
        const val AUDIO_TYPE_BACKGROUND = BASInterface.AudioTypes.BACKGROUND
        // Audio type codes; the playback methods below take the type as a plain Int and pass it to
        // the host unchanged.
        const val AUDIO_TYPE_EFFECT = BASInterface.AudioTypes.EFFECT

        // Names for the BASInterface audio state codes; getAudioState hands the host's Int to the
        // page without mapping it.
        const val AUDIO_STATE_IDLE = BASInterface.AudioStates.IDLE
        const val AUDIO_STATE_READY = BASInterface.AudioStates.READY
        const val AUDIO_STATE_PLAYING = BASInterface.AudioStates.PLAYING
        const val AUDIO_STATE_PAUSED = BASInterface.AudioStates.PAUSED
        const val AUDIO_STATE_STOPPED = BASInterface.AudioStates.STOPPED
        const val AUDIO_STATE_ERROR = BASInterface.AudioStates.ERROR
        const val AUDIO_STATE_LOADING = BASInterface.AudioStates.LOADING
        const val AUDIO_STATE_UNKNOWN = BASInterface.AudioStates.UNKNOWN

        // endregion

        // region Sporadic audio playback constants
        const val SPORADIC_STATE_STOPPED = BASInterface.SporadicStates.STOPPED
        // Names for the BASInterface sporadic playback state codes; sporadicAudioPlaybackState
        // passes the manager's Int through unchanged.
        const val SPORADIC_STATE_PLAYING = BASInterface.SporadicStates.PLAYING
        const val SPORADIC_STATE_WAITING = BASInterface.SporadicStates.WAITING
        // endregion

        // region Sensors constants
        const val SENSOR_ACCELEROMETER = BASInterface.Sensors.ACCELEROMETER
        // endregion

        /**
         * Logs a page analytics event (Firebase and the app's event queue); false when the name breaks
         * the queue's rule and nothing was sent.
         */
        fun sendEvent(webApp: WebAppInterface, event: String, bundle: Bundle): Boolean {
            // The queue is asked first, so an event it refuses never reaches Firebase either; only
            // after it accepts is the same bundle logged there.
            if (!AppEventQueue.logBundleEvent(webApp.host, event, bundle)) return false
            // A Firebase instance is looked up from the host context on every call instead of
            // being kept in a field.
            FirebaseAnalytics.getInstance(webApp.host).logEvent(event, bundle)
            return true
        }
    }

    @JavascriptInterface
    fun getConnectionStatusAsJSON(): String {
        // The boolean is wrapped in a one-key map so the page parses an object with a connected
        // field; a new InternetCheck is made on every call.
        return mapOf(
            "connected" to InternetCheck().isConnectedOrConnecting()
        ).toJSON()
    }

    @JavascriptInterface
    fun getApiBaseUrlAsJSON(): String {
        // The base URL is resolved with the WebView's own context rather than the host.
        return mapOf(
            "url" to ServerConfig.baseUrl(webView.context)
        ).toJSON()
    }

    @JavascriptInterface
    fun getAppPackageName(): String {
        return host.getPackageName()
    }

    @JavascriptInterface
    fun keyExists(key: String): Boolean {
        // Every preference method builds a fresh Preferences wrapper around the current host;
        // nothing is cached in this object between calls.
        return Preferences(host).exists(key)
    }

    @JavascriptInterface
    fun get(key: String): String {
        return Preferences(host)[key]
    }

    @JavascriptInterface
    fun getBoolean(key: String): Boolean {
        return Preferences(host).getBoolean(key)
    }

    @JavascriptInterface
    fun set(key: String, value: String) {
        Preferences(host).set(key, value)
    }

    @JavascriptInterface
    fun setBoolean(key: String, value: Boolean) {
        Preferences(host).setBoolean(key, value)
    }

    @JavascriptInterface
    fun getJSON(key: String): String {
        return Preferences(host).getJSON(key)
    }

    @JavascriptInterface
    fun setJSON(key: String, value: String) {
        // The JSON text is stored through the same plain set as set(), exactly as the page passed
        // it; getJSON reads that key back.
        Preferences(host).set(key, value)
    }

    @JavascriptInterface
    fun getAppVersion(): Int {
        // Dots are removed and the remaining digits read as one number: versionName "2.4.1" gives
        // "241", which becomes 241; a null versionName gives 0.
        return host.packageManager.getPackageInfo(host.packageName, 0).let {
            it.versionName?.replace(".", "")?.toInt() ?: 0
        }
    }

    @JavascriptInterface
    fun passwordLength(): Int {
        // The same BuildConfig minimum is what passwordsAreValid checks against.
        return BuildConfig.PASSWORD_LENGTH
    }

    @JavascriptInterface
    fun getLoginDeepLinkURI(): String {
        return BuildConfig.LOGIN_DEEP_LINK_URI
    }

    @JavascriptInterface
    fun getUUID(): String? {
        // Null when no Firebase user is signed in; this live value can differ from getStoredUUID,
        // which returns whatever updateUUID last saved.
        return FirebaseAuth.getInstance().currentUser?.uid
    }

    @JavascriptInterface
    fun getStoredUUID(): String {
        return UUIDStorage(host).get()
    }

    @JavascriptInterface
    fun getStoredName(): String {
        return NameStorage(host).get()
    }

    @JavascriptInterface
    fun updateUUID() {

        // Returns to the page at once; the store runs in the host's lifecycle coroutine and no
        // reply is ever sent.
        host.lifecycleScope.launch {

            val store = UUIDStorage(host)

            // Only allow one retrieval to occur at a time.
            if (store.mutex.isLocked) return@launch

            store.mutex.withLock {

                // With no signed-in user, the elvis return leaves the whole coroutine; withLock
                // still releases the mutex on the way out, and the stored value stays as it was.
                store.set(
                    FirebaseAuth.getInstance().currentUser?.uid
                        ?: return@launch
                )
            }

        }

    }

    @JavascriptInterface
    fun updateName(name: String) {

        host.lifecycleScope.launch {

            val store = NameStorage(host)

            // Only allow one save to occur at a time.
            if (store.mutex.isLocked) return@launch

            store.mutex.withLock {
                // Same drop rule as updateUUID: a name sent while an earlier save holds the lock
                // is lost, so the page may resend it.
                store.set(name)
            }
        }

    }

    @JavascriptInterface
    fun updateNameFromPrefsUserInfo() {

        host.lifecycleScope.launch {

            val store = NameStorage(host)

            // Only allow one save to occur at a time.
            if (store.mutex.isLocked) return@launch

            store.mutex.withLock {
                // The name comes from the stored user info rather than from the page.
                store.set(UserInfo(host).getName())
            }
        }

    }

    @JavascriptInterface
    fun deleteAccount() {

        host.lifecycleScope.launch {

            // The account path is built from the current Firebase uid, and the request carries the
            // access-token headers from APIAccess; its outcome is read back through hasFailed.
            val request = Request().delete("/user/${getUUID()}")
                .setHeaders(APIAccess.headers().withAccessToken("id").get())

            if (request.hasFailed()) {

                // The page receives the HTTP code and message under deleteAccount; nothing in this
                // method signs the user out.
                reportFailure(
                    "deleteAccount",
                    "Failed to delete account. Code: ${request.code()}, Message: ${request.message()}"
                )

                return@launch

            }

            // Success replies with the literal true through the Boolean overload.
            reportSuccess("deleteAccount", true)
        }
    }

    @JavascriptInterface
    fun run(javascript: String) {
        host.runJavascript(javascript)
    }

    @JavascriptInterface
    fun signOut() {
        ZaldeNo.signOut(host)
    }

    @JavascriptInterface
    fun passwordsAreValid(password: String, passwordConfirm: String): Boolean {
        // Both conditions must hold: with PASSWORD_LENGTH 8, "abcdefgh" twice gives true, "abc"
        // twice gives false for length, and two different 10-letter strings give false.
        return password == passwordConfirm && password.length >= BuildConfig.PASSWORD_LENGTH
    }

    @JavascriptInterface
    fun areCopyAttemptsRestricted(): Boolean {
        return host.areCopyAttemptsRestricted()
    }

    @JavascriptInterface
    fun setIncludeServerTrafficInCache(includeServerTrafficInCache: Boolean) {
        host.setIncludeServerTrafficInCache(includeServerTrafficInCache)
    }

    @JavascriptInterface
    fun includeServerTrafficInCache(): Boolean {
        return host.includeServerTrafficInCache()
    }

    @JavascriptInterface
    fun exit() {
        host.exit()
    }

    @JavascriptInterface
    fun onContentLoaded() {
        // Passes this bridge itself to the host's handler.
        host.onContentLoaded(this)
    }

    @JavascriptInterface
    fun restart() {
        host.restart()
    }

    @JavascriptInterface
    fun login() {
        // These three toggles only ever set their flag to true; nothing here turns them back to
        // false.
        host.toggleManualLogin(true)
    }

    @JavascriptInterface
    fun signup() {
        host.toggleManualSignup(true)
    }

    @JavascriptInterface
    fun logout() {
        host.toggleSignOut(true)
    }

    @JavascriptInterface
    fun share(text: String, title: String) {
        // The shared text always carries the image from the default meta tags, whatever page is
        // showing.
        Share.sharePlainTextContent(
            host,
            text,
            title,
            MetaTagResolver.getDefaultMetaTags(host).shareImage
        )
    }

    @JavascriptInterface
    fun startGame(name: String, id: String): String {
        // Synchronous overload: the page gets GameState's string straight back, whereas the
        // one-argument startGame further down replies later under "startGame".
        return GameState.start(this, name, id)
    }

    @JavascriptInterface
    fun stopGame(uuid: String, score: Int) {
        // The coroutine is launched from the UI thread; StopGameTask returns a result whose
        // success and failure branches each send exactly one reply under stopGame.
        host.runOnUiThread {
            host.lifecycleScope.launch {

                StopGameTask(host)
                    .store(BuildConfig.APP_PROPER_NAME, uuid, score)
                    .onSuccess { storedUUID ->
                        AppLog.debug("Game score stored successfully. UUID: $storedUUID, Score: $score, Game: ${BuildConfig.APP_PROPER_NAME}")
                        reportSuccess("stopGame", true)
                    }
                    .onFailure {

                        val message = "Failed to store game score: ${it.message}"

                        // The full throwable goes only to the log; the page receives just the
                        // message text in the detail.
                        Log.e("BAS (ZaldeNo)", message, it)

                        val detail = "Failed to stop game: ${it.message}"

                        reportFailure("stopGame", detail)

                    }

            }
        }
    }

    @JavascriptInterface
    fun reportSuccess(action: String, data: Boolean) {
        // The boolean becomes the bare literal true or false, which is valid script for the data
        // argument.
        reportSuccess(action, data.toString())
    }

    /** A success reply whose data is JSON text (a quoted string, a number, an object...). */
    fun reportSuccess(action: String, data: String) {
        // Only the action name is quoted; data is pasted in as it stands. Example:
        // reportSuccess("clearCache", true) runs (() =>
        // DEFAULT.RESPONSE_HANDLER.reportSuccess("clearCache", true))().
        host.runJavascript("(() => DEFAULT.RESPONSE_HANDLER.reportSuccess(${JSONObject.quote(action)}, $data))()")
    }

    @JavascriptInterface
    fun reportFailure(action: String, error: String) {

        // The error code is fixed to "unknown", and double quotes are removed before quoting:
        // 'Code 404, "Not Found"' reaches the page as Code 404, Not Found.
        host.runJavascript(
            "(() => DEFAULT.RESPONSE_HANDLER.reportFailureDetail(${JSONObject.quote(action)}, \"unknown\", ${JSONObject.quote(error.replace("\"", ""))}))()"
        )

    }

    @JavascriptInterface
    fun reportFailureDetail(action: String, error: String, detail: String?) {

        // A null detail becomes an empty string; quotes are removed from both error and detail in
        // the same way as in reportFailure.
        host.runJavascript(
            "(() => DEFAULT.RESPONSE_HANDLER.reportFailureDetail(${JSONObject.quote(action)}, ${JSONObject.quote(error.replace("\"", ""))}, ${JSONObject.quote((detail ?: "").replace("\"", ""))}))()"
        )

    }

    @JavascriptInterface
    fun settingPrecheck(
        setting: String,
        requiredSettingState: Boolean,
        statusActionName: String
    ): Boolean {

        var message: String? = null
        // Null here means the name matched none of the settings isSettingEnabled knows.
        val settingEnabled = isSettingEnabled(setting)

        // Example: ALLOW_HONOR_SILENT_MODE stored false with requiredSettingState true produces
        // "Setting must be enabled for this action to occur."
        if (settingEnabled == null) {
            message = "Invalid setting name specified."
        } else if (settingEnabled != requiredSettingState) {

            message = "Setting must be " +
                    (if (requiredSettingState) "enabled" else "disabled") +
                    " for this action to occur."

        }

        // No message means the setting is known and in the required state: the method returns true
        // and sends no reply.
        message ?: return true

        // The failure goes out under the caller's statusActionName, so the page's handler for that
        // action sees why it was refused.
        reportFailure(statusActionName, message)

        return false

    }

    @JavascriptInterface
    fun isSettingEnabled(setting: String): Boolean? {

        // Three names are recognised; any other string yields null, which settingPrecheck reports
        // as an invalid setting name.
        return when (setting) {
            Settings.ALLOW_HONOR_SILENT_MODE -> allowHonorSilentMode()
            Settings.RED_ALERT_AUDIO_OVERRIDE -> redAlertAudioOverride()
            Settings.USE_FIREBASE_ANALYTIC_BLOCKER -> isAnalyticsBlockerEnabled()
            else -> null
        }

    }

    @JavascriptInterface
    fun startRecording() {
        host.runOnUiThread {
            host.lifecycleScope.launch {
                // The bundle passed on starts out empty.
                val analytics = FirebaseAnalytics.getInstance(host)
                val data = Bundle()

                withContext(Dispatchers.Main) {
                    // Collection is switched on before the recording coroutine runs, so whatever
                    // that coroutine logs goes out with collection enabled.
                    analytics.setAnalyticsCollectionEnabled(true)
                }
                StartRecordingAnalyticsCoroutine(analytics, data)()
            }
        }
    }

    @JavascriptInterface
    fun triggerEvent(event: String) {
        host.runOnUiThread {
            host.lifecycleScope.launch {

                // The event is raised with an empty bundle; triggerEventWithData is the form that
                // carries values.
                TriggerEventCoroutine(event, this@WebAppInterface, Bundle()).run()

            }
        }
    }

    @JavascriptInterface
    fun triggerEventWithData(event: String, jsonData: String) {
        host.runOnUiThread {
            host.lifecycleScope.launch {

                val bundle = Bundle()

                // Only top-level keys are copied. Example: {"level":3,"name":"a","tags":[1]} puts
                // level as an Int and name as a String, and skips tags with a warning; nested
                // objects and JSON null are skipped the same way.
                try {

                    // Parse the JSON string into a JSONObject
                    val jsonObject = JSONObject(jsonData)
                    val keys = jsonObject.keys()

                    // Add all key-value pairs to the bundle
                    while (keys.hasNext()) {

                        val key = keys.next()
                        val value = jsonObject.get(key)

                        // org.json gives an Int for small whole numbers, a Long for larger ones
                        // and a Double for decimals, so each lands in the matching bundle type.
                        when (value) {
                            is Int -> bundle.putInt(key, value)
                            is Long -> bundle.putLong(key, value)
                            is Double -> bundle.putDouble(key, value)
                            is Boolean -> bundle.putBoolean(key, value)
                            is String -> bundle.putString(key, value)
                            else -> {
                                Log.w(
                                    "BAS (ZaldeNo)",
                                    "Skipping unsupported data type for key: $key"
                                )
                            }
                        }
                    }

                } catch (e: Exception) {
                    // Text that does not parse gets a failure reply and the event is not raised at
                    // all.
                    Log.e("BAS (ZaldeNo)", "Error parsing JSON data: $jsonData", e)
                    reportFailure(
                        "triggerEventWithData",
                        "Failed to parse JSON data: ${e.message}"
                    )
                    return@launch
                }

                // The coroutine gets the raw JSON text as well as the bundle built from it.
                TriggerEventWithDataCoroutine(event, jsonData, this@WebAppInterface, bundle).run()

            }
        }
    }

    @JavascriptInterface
    fun redAlertAudioOverride(): Boolean {
        return Preferences(host).getBoolean(SETTING_RED_ALERT_AUDIO_OVERRIDE)
    }

    @JavascriptInterface
    fun allowHonorSilentMode(): Boolean {
        return Preferences(host).getBoolean(SETTING_ALLOW_HONOR_SILENT_MODE)
    }

    @JavascriptInterface
    fun isAnalyticsBlockerEnabled(): Boolean {
        return Preferences(host).getBoolean(Settings.USE_FIREBASE_ANALYTIC_BLOCKER)
    }

    @JavascriptInterface
    fun isSilentModeEnabled(): Boolean {
        // Any ringer mode other than normal counts, so both silent and vibrate give true.
        return (host.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
            .ringerMode != AudioManager.RINGER_MODE_NORMAL
    }

    @JavascriptInterface
    fun disable(mute: Boolean) {

        val prefs = Preferences(host)

        // These two keys are literal strings, not the setting constants; both are switched off
        // before muting is applied.
        prefs.setBoolean(
            key = "Pause on Phone Call",
            value = false
        )

        prefs.setBoolean(
            key = "Pause on Silent Mode",
            value = false
        )

        // The mute argument is forwarded as is, so disable(false) clears both flags but leaves
        // audio unmuted.
        mute(mute)

    }

    @JavascriptInterface
    fun mute(on: Boolean) {
        host.mute(on)
    }

    @JavascriptInterface
    fun isMuted(): Boolean {
        return host.isAppAudioMuted()
    }

    @JavascriptInterface
    fun isRunning(action: String): Boolean {
        return host.isRunning(action)
    }

    @JavascriptInterface
    fun getAllAsJSON(typePattern: String): String {
        // The host's whole collection is serialised with Gson and returned as one JSON string.
        return gson.toJson(host.getAll())
    }

    @JavascriptInterface
    fun addAlarm(
        identifier: String,
        sound: String,
        hour: Int,
        minute: Int,
        daysOfWeek: String,
        message: String
    ) {
        // The work hops to the UI thread before the coroutine starts, since it may open a settings
        // screen and register a lifecycle observer.
        host.runOnUiThread {
            host.lifecycleScope.launch {

                val scheduler = ScheduleAlarmAction(
                    this@WebAppInterface,
                    identifier,
                    sound,
                    hour,
                    minute,
                    daysOfWeek,
                    message
                )

                // Exact alarms need the user's permission from Android 12 on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                    val alarmManager = host.getSystemService(AlarmManager::class.java)!!

                    // Without the exact-alarm permission, the system settings screen is opened and
                    // scheduling is handed to an observer on the host's lifecycle together with
                    // the scheduler; nothing is scheduled right now.
                    if (!alarmManager.canScheduleExactAlarms()) {

                        host.startActivity(
                            Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                        )

                        host.lifecycle?.addObserver(
                            AlarmPermissionObserver(
                                alarmManager,
                                scheduler
                            )
                        )

                    } else {
                        scheduler()
                    }

                } else {
                    // Below Android 12 no permission check is made and the alarm is scheduled at
                    // once.
                    scheduler()
                }

            }
        }
    }

    @JavascriptInterface
    fun playSound(file: String, onFailure: String, type: Int, settings: String): Boolean {
        // The settings JSON is parsed with Gson into the host's settings type; onFailure is passed
        // on as a plain string.
        return host.playSound(file, onFailure, type, gson.fromJson(settings))
    }

    @JavascriptInterface
    fun stopSound(track: String) {
        host.stopSound(track)
    }

    @JavascriptInterface
    fun loopSound(file: String, destinationTime: Int, type: Int, settings: String): Boolean {
        return host.loopSound(file, destinationTime, type, gson.fromJson(settings))
    }

    @JavascriptInterface
    fun loopSoundWithCombinations(
        files: String,
        totalTracks: Int,
        maxRepeatCount: Int,
        type: Int,
        settings: String
    ) {
        // The list is split on commas with no trimming: "a.mp3,b.mp3" gives two names, "a.mp3,
        // b.mp3" keeps the leading space on the second, and an empty string gives one empty name.
        host.loopSoundWithCombinations(
            files.split(","), totalTracks, maxRepeatCount, type, gson.fromJson(settings)
        )
    }

    @JavascriptInterface
    fun pauseSound(file: String): Boolean {
        return host.pauseSound(file)
    }

    @JavascriptInterface
    fun resumeSound(file: String): Boolean {
        return host.resumeSound(file)
    }

    @JavascriptInterface
    fun fadeInSound(file: String?, destinationVolume: Int, duration: Int) {
        // A null file is passed through to the host unchanged.
        host.fadeInSound(file, destinationVolume, duration)
    }

    @JavascriptInterface
    fun fadeOutSound(file: String?, duration: Int) {
        host.fadeOutSound(file, duration)
    }

    @JavascriptInterface
    fun getVolume(file: String): Int {
        return host.getVolume(file)
    }

    @JavascriptInterface
    fun getAudioState(source: String): Int {
        return host.getAudioState(source)
    }

    @JavascriptInterface
    fun fadeToVolume(file: String?, destinationVolume: Int, duration: Int) {
        host.fadeSoundToVolume(file, destinationVolume, duration)
    }

    @JavascriptInterface
    fun setVolume(file: String, volume: Int) {
        host.setVolume(file, volume)
    }

    @JavascriptInterface
    fun subscriptionStatus(): Int = RevenueCat.subscriptionStatus(host)

    @JavascriptInterface
    fun triggerManageSubscriptions(productId: String?) {
        host.lifecycleScope.launch {

            // The id is trimmed first; null or blank ("  ") falls back to the resolved
            // subscription product, while " pro " becomes "pro".
            val targetProductId = productId
                ?.trim()
                .orEmpty()
                .ifEmpty { NativeBillingManager.resolveSubscriptionProductId() }

            // Any exception from opening the subscription screen is logged and turned into a
            // failure with code "unknown"; otherwise the reply is true.
            try {
                ZaldeNo.openSubscriptions(host, targetProductId)
                reportSuccess("triggerManageSubscriptions", true)
            } catch (exception: Exception) {
                Log.e("BAS (ZaldeNo)", "Manage subscriptions failed", exception)
                reportFailureDetail(
                    "triggerManageSubscriptions",
                    "unknown",
                    "Could not open the Play Store"
                )
            }

        }
    }

    @JavascriptInterface
    fun startSporadicAudioPlayback(options: String) {
        // The options JSON is parsed with Gson into the type the manager's start method takes.
        host.sporadicAudioPlaybackManager
            .startSporadicAudioPlayback(gson.fromJson(options))
    }

    @JavascriptInterface
    fun stopSporadicAudioPlayback() {
        host.sporadicAudioPlaybackManager.stopSporadicAudioPlayback()
    }

    @JavascriptInterface
    fun sporadicAudioPlaybackState(): Int {
        return host.sporadicAudioPlaybackManager.getState()
    }

    @JavascriptInterface
    fun setAnalyticsEnabled(enabled: Boolean) {
        host.setAnalyticsEnabled(enabled)
    }

    @JavascriptInterface
    fun listen(sensor: String) {
        // listen, ignore and off map to the host's watch, ignore and ignoreAll; release also calls
        // ignoreAll.
        host.watch(sensor)
    }

    @JavascriptInterface
    fun ignore(sensor: String) {
        host.ignore(sensor)
    }

    @JavascriptInterface
    fun off() {
        host.ignoreAll()
    }

    @JavascriptInterface
    fun getLocationInfoAsJSON(): String {
        // The host's location string reaches the page exactly as returned.
        return host.resolveLocationInfo()
    }

    @JavascriptInterface
    fun resetLocationInfo() {
        host.resetLocationInfo()
    }

    @JavascriptInterface
    fun setUserProperty(name: String, value: String) {
        host.lifecycleScope.launch { SetUserPropertyCoroutine(this@WebAppInterface, name, value).run() }
    }

    // region Device and backend jobs of the page: each starts the coroutine that replies under its name
    @JavascriptInterface
    fun scheduleNotification(identifier: String, title: String, message: String, timestamp: Long, repeat: String, icon: String) {
        // The constructor takes repeat and icon first, unlike this method's parameter order; keep
        // that in mind when adding arguments.
        host.lifecycleScope.launch(Dispatchers.IO) {
            ScheduleNotificationCoroutine(repeat, icon, this@WebAppInterface, identifier, title, message, timestamp).run()
        }
    }

    /** Shows a notification now; a tap hands [data] back to the page. */
    @JavascriptInterface
    fun showNotification(identifier: String, title: String, message: String, icon: String, data: String?) {
        // An icon string equal to an entry name in any letter case selects that channel; any other
        // string, empty included, falls back to DEFAULT.
        val channel = unnamed.NotificationChannelType.entries.firstOrNull { it.name.equals(icon, true) } ?: unnamed.NotificationChannelType.DEFAULT
        // The timestamp is the current time and the repeat type is NONE, so the notification is
        // shown once, right away.
        val notification = unnamed.NotificationData(identifier, title, message, System.currentTimeMillis(), unnamed.RepeatType.NONE, channel, data)
        host.lifecycleScope.launch(Dispatchers.IO) { ShowNotificationCoroutine(notification, this@WebAppInterface).run() }
    }

    @JavascriptInterface
    fun removeNotification(identifier: String) {
        // Notification removal runs on the IO dispatcher, while removeAlarm below runs on the
        // lifecycle scope's default dispatcher.
        host.lifecycleScope.launch(Dispatchers.IO) { RemoveNotificationCoroutine(this@WebAppInterface, identifier).run() }
    }

    @JavascriptInterface
    fun removeAlarm(identifier: String) {
        host.lifecycleScope.launch { RemoveAlarmCoroutine(this@WebAppInterface, identifier).run() }
    }

    /** The async form of startGame: the page gets the new session's uuid under "startGame". */
    @JavascriptInterface
    fun startGame(game: String) {
        host.lifecycleScope.launch { StartGameCoroutine(this@WebAppInterface, game).run() }
    }

    @JavascriptInterface
    fun fetchMessages() {
        host.lifecycleScope.launch { fetchMessagesCoroutine(unnamed.MessageRepository(host)) }
    }

    /**
     * The payload is serialised with Gson and sent as raw JSON data under "fetchMessages".
     */
    fun handleMessages(payload: unnamed.MessagesPayload) = sendResult("fetchMessages", gson.toJson(payload))

    @JavascriptInterface
    fun markMessageAsRead(messageId: Int) {
        host.lifecycleScope.launch { MarkMessageAsReadCoroutine(MarkMessageAsReadTask(host), messageId, this@WebAppInterface).run() }
    }

    @JavascriptInterface
    fun updateNickname(nickname: String) {
        host.lifecycleScope.launch { updateNicknameCoroutine(NicknameUpdateTask(host), nickname) }
    }

    /** Sends the user's rating (1–5) and message; the page gets the feedback's id. */
    @JavascriptInterface
    fun submitFeedback(rating: Int, message: String?) {
        host.lifecycleScope.launch {
            // On success, the feedback value's toString is inserted as script, so a numeric id
            // arrives as a number; on failure the error message, or a fixed text when it has none,
            // is reported.
            unnamed.FeedbackClient(host).submitFeedback(unnamed.FeedbackClient.Feedback(rating, message))
                .onSuccess { sendResult("submitFeedback", it.toString()) }
                .onFailure { reportFailure("submitFeedback", it.message ?: "Failed to send feedback") }
        }
    }

    @JavascriptInterface
    fun requestUsageAccessPermission() {
        host.lifecycleScope.launch(Dispatchers.IO) { RequestUsageAccessCoroutine(this@WebAppInterface).run() }
    }

    @JavascriptInterface
    fun getTopStorageApps() {
        host.lifecycleScope.launch(Dispatchers.IO) { TopStorageAppsCoroutine(this@WebAppInterface).run() }
    }

    /** [categoriesJson]: a JSON array of category names and Downloads file paths. */
    @JavascriptInterface
    fun cleanPhone(categoriesJson: String) {
        // The categories JSON goes to the cleanup coroutine as raw text.
        host.lifecycleScope.launch(Dispatchers.IO) { cleanPhoneCoroutine(categoriesJson) }
    }

    @JavascriptInterface
    fun clearCache() {
        host.lifecycleScope.launch {
            // run is awaited before the reply, so success is sent only after it returns; an
            // exception thrown by run ends the coroutine before any reply.
            ClearCacheCoroutine(this@WebAppInterface).run()
            reportSuccess("clearCache", true)
        }
    }

    @JavascriptInterface
    fun trimMemory() {
        host.lifecycleScope.launch {
            TrimMemoryCoroutine(this@WebAppInterface).run()
            reportSuccess("trimMemory", true)
        }
    }

    /** Loads a rewarded ad and shows it; the reward reaches the page as the event onRewardEarned. */
    @JavascriptInterface
    fun showRewardedAd() {
        // Loading starts on the UI thread; the listener holds this bridge so it can report back.
        host.runOnUiThread { unnamed.RewardedAdHelper(host, RewardedAdListener(this)).load() }
    }

    /**
     * The amount goes as a bare number: 5 becomes
     * handleBasResponse({"event":"onRewardEarned","response":5}).
     */
    fun onRewardEarned(amount: Int) = sendEvent("onRewardEarned", amount.toString())

    /** Takes a photo with the in-app camera; the page gets {path, width, height} under "capturePhoto". */
    @JavascriptInterface
    fun capturePhoto(maxSize: Int, quality: Int) {
        // Options are built on the calling thread; the camera itself is started on the UI thread.
        val options = PhotoCapture.CaptureOptions(maxSize, quality)
        host.runOnUiThread {
            PhotoCapture(host, webView).start(PhotoCaptureListener(host, { json, error ->
                if (json != null) sendResult("capturePhoto", json.toString()) else reportFailure("capturePhoto", error ?: "unknown")
            }, webView, options))
        }
    }

    @JavascriptInterface
    fun getDeviceInfo() {
        host.runOnUiThread {
            try {
                // Collection runs on the UI thread; any exception becomes a failure reply carrying
                // its message.
                sendResult("getDeviceInfo", unnamed.DeviceInfoCollector.collectDeviceInfo(host, webView).toString())
            } catch (e: Exception) {
                reportFailure("getDeviceInfo", "Failed to collect device info: ${e.message}")
            }
        }
    }

    /**
     * Created on the first speakText and reused afterwards; cleared when initialisation fails, so
     * a later call builds a new engine.
     */
    private var textToSpeech: android.speech.tts.TextToSpeech? = null

    /** Speaks [text]; the page gets the event speakTextFinished when it is done. */
    @JavascriptInterface
    fun speakText(text: String) {
        host.runOnUiThread {
            // With an engine already present, the text is spoken at once; QUEUE_FLUSH drops
            // whatever was still queued, and every utterance uses the id "bas-speech".
            textToSpeech?.let { it.speak(text, android.speech.tts.TextToSpeech.QUEUE_FLUSH, null, "bas-speech"); return@runOnUiThread }
            textToSpeech = android.speech.tts.TextToSpeech(host) { status ->
                val tts = textToSpeech
                // The callback reads the field instead of the constructor's result; a status other
                // than SUCCESS, or a still-null field, clears it and replies failure.
                if (status != android.speech.tts.TextToSpeech.SUCCESS || tts == null) {
                    textToSpeech = null
                    reportFailure("speakText", "Speech failed")
                } else {
                    // The progress listener is attached only once, when the engine first
                    // initialises, and stays for later utterances.
                    tts.setOnUtteranceProgressListener(unnamed.SpeechProgressListener(this))
                    tts.speak(text, android.speech.tts.TextToSpeech.QUEUE_FLUSH, null, "bas-speech")
                }
            }
        }
    }

    /**
     * Built on the first scan request and reused for later starts and stops.
     */
    private var bluetoothScanner: unnamed.BluetoothScanner? = null

    /** Scans for Bluetooth LE devices: each found one reaches the page as the event bluetoothDeviceFound. */
    @JavascriptInterface
    fun startBluetoothScan() {
        host.runOnUiThread {
            val scanner = bluetoothScanner ?: unnamed.BluetoothScanner(host).also { bluetoothScanner = it }
            // Each device found sends one event, for example
            // {"event":"bluetoothDeviceFound","response":{"rssi":-60,"name":"X","address":"..."}}.
            val started = scanner.start { rssi, name, address ->
                sendEvent("bluetoothDeviceFound", JSONObject().put("rssi", rssi).put("name", name).put("address", address).toString())
            }
            // The reply depends only on whether the scan started; devices keep arriving as events
            // afterwards.
            if (started) reportSuccess("startBluetoothScan", true) else reportFailure("startBluetoothScan", "Bluetooth LE scan not available")
        }
    }

    @JavascriptInterface
    fun stopBluetoothScan() {
        // Does nothing when no scan was ever started, and sends no reply either way.
        host.runOnUiThread { bluetoothScanner?.stop() }
    }
    // endregion

    // region Billing: purchase, subscribe and restore through the app's store
    @JavascriptInterface
    fun purchase(productId: String, paywallId: String?, variantId: String?) {
        // Null paywall and variant ids become empty strings before reaching the coroutine.
        host.lifecycleScope.launch { PurchaseCoroutine(productId, paywallId.orEmpty(), variantId.orEmpty(), host, this@WebAppInterface).run() }
    }

    @JavascriptInterface
    fun subscribe(productId: String, planId: String?, offerId: String?, paywallId: String?, variantId: String?) {
        host.lifecycleScope.launch {
            // SubscribeCoroutine is started through its invoke operator rather than run; its four
            // optional ids are turned to empty strings the same way.
            SubscribeCoroutine(productId, planId.orEmpty(), offerId.orEmpty(), paywallId.orEmpty(), variantId.orEmpty(), host, this@WebAppInterface)()
        }
    }

    @JavascriptInterface
    fun restorePurchases() {
        host.lifecycleScope.launch { RestorePurchasesCoroutine(this@WebAppInterface).run() }
    }
    // endregion

    // region More replies: a string to quote, JSON text, a failure with detail, a thrown error (see reportSuccess / reportFailure)
    fun sendValue(action: String, value: String) = reportSuccess(action, JSONObject.quote(value))
    fun sendResult(action: String, json: String) = reportSuccess(action, json)
    /**
     * The error code is fixed to "failed", and the text becomes the detail.
     */
    fun sendFailure(action: String, error: String) = reportFailureDetail(action, "failed", error)
    /**
     * The error code is the exception's simple class name, for instance "IOException", and its
     * message, possibly null, becomes the detail.
     */
    fun reportFailure(action: String, error: Throwable) = reportFailureDetail(action, error.javaClass.simpleName, error.message)
    fun reportSubscribeError(action: String, error: Throwable) = reportFailure(action, error)
    // endregion

    // region Events to the page: handleBasResponse({"event": ..., "response": ...})
    fun sendJsonEvent(json: String) = host.runJavascript("(() => handleBasResponse($json))()")
    /**
     * Data is pasted in raw, so it must already be JSON text; null becomes null. Example:
     * sendEvent("pause", null) runs handleBasResponse({"event":"pause","response":null}).
     */
    fun sendEvent(event: String, data: String?) = sendJsonEvent("{\"event\":${JSONObject.quote(event)},\"response\":${data ?: "null"}}")
    /**
     * The boolean goes as a bare true or false literal.
     */
    fun sendEvent(event: String, data: Boolean) = sendEvent(event, data.toString())

    /**
     * These lifecycle notices all carry a null response; only showNativePaywall sends data, its
     * placement quoted as a string.
     */
    fun notifyAppStarted() = sendEvent("appStarted", null)
    fun notifyAppClosed() = sendEvent("appClosed", null)
    fun notifyPause() = sendEvent("pause", null)
    fun resumeApp() = sendEvent("resume", null)
    fun sendRefreshSignal() = sendEvent("refresh", null)
    fun showNativePaywall(placement: String) = sendEvent("showPaywall", JSONObject.quote(placement))

    /** The entitlement as the app now sees it (an expired one is off), with its stored expiry. */
    fun sendEntitlementUpdate() = sendEvent(
        "entitlementUpdate",
        JSONObject().put("entitled", AppSession.isEntitled(webView.context))
            .put("validUntil", RemoteConfig.getString("entitled_valid_until") ?: JSONObject.NULL).toString()
    )
    // endregion

    /** The fragment was re-attached to a new host activity. */
    fun updateActivity(host: WebAppHost) {
        // Later bridge calls use the new host and its lifecycleScope; the speech engine and
        // Bluetooth scanner already built keep the host they were created with.
        this.host = host
    }

    /** The page's view went away: the sensors it listened to are let go. */
    fun release() {
        AppLog.debug("[WebAppInterface] Releasing the page's sensors")
        // Every sensor the page asked for is dropped at once; reading host here means the current
        // one is used.
        host.ignoreAll()
    }

    /**
     * The subclass keeps the List<AppEvent> type argument, which Gson needs because plain Class
     * objects lose generics at runtime.
     */
    class AppEventListType : TypeToken<List<AppEvent>>()

}
