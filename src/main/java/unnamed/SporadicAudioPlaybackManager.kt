/*
 * Runs a loop on the main looper's handler: waitForNext posts playOne after a random pause, and
 * playOne plays one sound, then polls every 250 ms until it stops before waiting again. Starting
 * first stops any earlier loop and rejects options with no files or a bad interval. Null options
 * mark the manager as stopped, so any posted step returns early, and stopping also removes every
 * posted callback and halts the current sound.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import com.zaldeno.core.webapp.BASInterface.AudioTypes
import com.zaldeno.core.webapp.BASInterface.SporadicStates
import kotlin.random.Random

/** Plays a random sound from a list at random intervals, until stopped. */
class SporadicAudioPlaybackManager(private val audio: HostAudio) {

    /** The page's options: the sounds, the pause between two of them (ms), and their volume. */
    data class Options(
        val files: List<String> = emptyList(),
        val minIntervalMs: Long = 5_000,
        val maxIntervalMs: Long = 30_000,
        val volume: Int = 100
    )

    private val handler = Handler(Looper.getMainLooper())
    private var options: Options? = null
    private var state = SporadicStates.STOPPED
    private var current: String? = null

    fun startSporadicAudioPlayback(options: Options) {
        stopSporadicAudioPlayback()
        if (options.files.isEmpty() || options.minIntervalMs < 0 || options.maxIntervalMs < options.minIntervalMs) {
            AppLog.warning("[SporadicAudio] Nothing to play with $options")
            return
        }
        this.options = options
        waitForNext()
    }

    fun stopSporadicAudioPlayback() {
        handler.removeCallbacksAndMessages(null)
        current?.let { audio.stop(it) }
        current = null
        options = null
        state = SporadicStates.STOPPED
    }

    /** BASInterface.SporadicStates. */
    fun getState(): Int = state

    private fun waitForNext() {
        val opts = options ?: return
        state = SporadicStates.WAITING
        // nextLong excludes its upper bound, hence the +1, so options of 5000..30000 can draw
        // 30000. Equal bounds skip the draw, as nextLong would reject an empty range.
        val pause = if (opts.maxIntervalMs == opts.minIntervalMs) opts.minIntervalMs else Random.nextLong(opts.minIntervalMs, opts.maxIntervalMs + 1)
        handler.postDelayed({ playOne() }, pause)
    }

    private fun playOne() {
        val opts = options ?: return
        val file = opts.files.random()
        current = file
        state = SporadicStates.PLAYING
        // A sound that fails to start is skipped, and a new pause begins.
        if (!audio.play(file, AudioTypes.EFFECT, HostAudio.SoundSettings(opts.volume), onFailure = {})) {
            waitForNext()
            return
        }
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (options == null) return
                if (audio.isPlaying(file)) handler.postDelayed(this, 250) else waitForNext()
            }
        }, 250)
    }
}
