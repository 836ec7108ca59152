package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.zaldeno.core.webapp.Preferences
import com.zaldeno.core.webapp.BASInterface.Settings

/**
 * The base of the app's activities that host the web app (MainActivity, OnFocusActivity,
 * DeepLinkActivity, ShowInformationFromUrlActivity). The bridge also calls it
 * HostActivity and BillingHost. It holds what the page asks of its host through the bridge.
 */
open class WebAppHost : AppCompatActivity() {

    // region Host control for the bridge

    /** Copying from the page is blocked when the manifest says so (meta RESTRICT_COPY). */
    fun areCopyAttemptsRestricted(): Boolean =
        ServerConfig.metaString(this, "com.zaldeno.core.RESTRICT_COPY").let { it == "true" || it == "1" }

    fun includeServerTrafficInCache(): Boolean = RemoteConfig.getBoolean("include_server_traffic_in_cache", false)

    /** The page asks to close the app. */
    fun exit() {
        runOnUiThread { finishAffinity() }
    }

    /** The page asks to be started over. */
    fun restart() {
        runOnUiThread { recreate() }
    }

    var manualLogin = false
        private set
    var manualSignup = false
        private set
    var signOutRequested = false
        private set

    fun toggleManualLogin(on: Boolean) { manualLogin = on }
    fun toggleManualSignup(on: Boolean) { manualSignup = on }
    fun toggleSignOut(on: Boolean) { signOutRequested = on }

    /** The page's stored settings and values. */
    fun getAll(): Map<String, *> = Preferences(this).getAll()

    /** Turns analytics collection on or off; the page's analytics blocker setting follows. */
    fun setAnalyticsEnabled(enabled: Boolean) {
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(enabled)
        Preferences(this).setBoolean(Settings.USE_FIREBASE_ANALYTIC_BLOCKER, !enabled)
    }

    // endregion

    // region Sounds, sensors and location for the bridge (the calls that answer the page are in WebAppHostPage.kt)

    val hostAudio: HostAudio by lazy { HostAudio(this) }
    val sporadicAudioPlaybackManager: SporadicAudioPlaybackManager by lazy { SporadicAudioPlaybackManager(hostAudio) }
    val hostSensors: HostSensors by lazy { HostSensors(this) }
    private val hostLocation: HostLocation by lazy { HostLocation(this) }

    fun mute(on: Boolean) = hostAudio.mute(on)
    fun isAppAudioMuted(): Boolean = hostAudio.muted
    fun stopSound(track: String) = hostAudio.stop(track)
    fun loopSound(file: String, destinationTime: Int, type: Int, settings: HostAudio.SoundSettings): Boolean =
        hostAudio.loop(file, destinationTime, type, settings)
    fun loopSoundWithCombinations(files: List<String>, totalTracks: Int, maxRepeatCount: Int, type: Int, settings: HostAudio.SoundSettings) =
        hostAudio.loopCombinations(files, totalTracks, maxRepeatCount, type, settings)
    fun pauseSound(file: String): Boolean = hostAudio.pause(file)
    fun resumeSound(file: String): Boolean = hostAudio.resume(file)
    fun fadeInSound(file: String?, destinationVolume: Int, duration: Int) = hostAudio.fadeIn(file, destinationVolume, duration)
    fun fadeOutSound(file: String?, duration: Int) = hostAudio.fadeOut(file, duration)
    fun fadeSoundToVolume(file: String?, destinationVolume: Int, duration: Int) = hostAudio.fadeTo(file, destinationVolume, duration)
    fun getVolume(file: String): Int = hostAudio.getVolume(file)
    fun setVolume(file: String, volume: Int) = hostAudio.setVolume(file, volume)
    fun getAudioState(source: String): Int = hostAudio.state(source)
    fun ignore(sensor: String) = hostSensors.ignore(sensor)
    fun ignoreAll() = hostSensors.ignoreAll()
    fun resolveLocationInfo(): String = hostLocation.resolve()
    fun resetLocationInfo() = hostLocation.reset()

    /** Whether something the page started under that name runs: a sound, a watched sensor or the sporadic playback. */
    fun isRunning(action: String): Boolean = hostAudio.isPlaying(action) || hostSensors.isWatching(action) ||
        (action == "sporadicAudioPlayback" && sporadicAudioPlaybackManager.getState() != com.zaldeno.core.webapp.BASInterface.SporadicStates.STOPPED)

    override fun onDestroy() {
        sporadicAudioPlaybackManager.stopSporadicAudioPlayback()
        hostSensors.ignoreAll()
        super.onDestroy()
    }

    // endregion
}

typealias HostActivity = WebAppHost
typealias BillingHost = WebAppHost
