/*
 * Tracks at most one alarm sound playing at a time, and separately tells whether the device has
 * any active audio recording.
 */
package unnamed

import android.content.Context
import android.media.AudioManager
import com.zaldeno.core.webapp.BASInterface.AudioTypes

/** The alarm that rings now: its sound plays once through its own [HostAudio]. */
object AlarmMonitor {
    private var audio: HostAudio? = null
    var ringingAlarm: String? = null
        private set
    private var sound: String? = null

    fun ring(context: Context, identifier: String, sound: String) {
        // Stopping first halts the previous alarm's sound and drops its player before the new one
        // replaces it.
        stop()
        val audio = HostAudio(context.applicationContext).also { this.audio = it }
        ringingAlarm = identifier
        this.sound = sound
        audio.play(sound, AudioTypes.EFFECT, HostAudio.SoundSettings()) { AppLog.warning("[AlarmMonitor] Alarm $identifier has no playable sound $sound") }
    }

    /**
     * False after stop or before any ring, since sound is then null.
     */
    fun isRinging(): Boolean = sound?.let { audio?.isPlaying(it) } == true

    fun stop() {
        sound?.let { audio?.stop(it) }
        audio = null
        sound = null
        ringingAlarm = null
    }
}

/** Whether the app records audio now (the page's microphone included). */
object RecordingMonitor {
    fun isRecording(): Boolean = try {
        ZaldeNo.appContext.getSystemService(AudioManager::class.java)?.activeRecordingConfigurations?.isNotEmpty() == true
    } catch (e: UninitializedPropertyAccessException) {
        false
    }
}
