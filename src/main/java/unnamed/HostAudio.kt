package unnamed

import android.animation.ValueAnimator
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.zaldeno.core.webapp.BASInterface.AudioStates
import com.zaldeno.core.webapp.BASInterface.AudioTypes

/**
 * The page's sounds, played with Android's MediaPlayer: one player per track (the file name). A file
 * is an http(s) URL or a file under the app's assets folder `sounds/`. Volumes are 0–100.
 */
class HostAudio(private val context: Context) {

    /** A sound's settings as the page sends them in JSON. */
    data class SoundSettings(val volume: Int = 100, val loop: Boolean = false)

    private val players = mutableMapOf<String, MediaPlayer>()
    private val states = mutableMapOf<String, Int>()
    private val volumes = mutableMapOf<String, Int>()
    private val fades = mutableMapOf<String, ValueAnimator>()
    private val main = Handler(Looper.getMainLooper())
    var muted = false
        private set

    /** Starts [file]; false (and [onFailure] called) when it can't be played. Background sounds loop. */
    fun play(file: String, type: Int, settings: SoundSettings, onFailure: () -> Unit): Boolean {
        stop(file)
        val player = MediaPlayer()
        states[file] = AudioStates.LOADING
        return try {
            if (file.startsWith("http://") || file.startsWith("https://")) {
                player.setDataSource(file)
            } else {
                context.assets.openFd("sounds/$file").use { player.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
            }
            player.isLooping = settings.loop || type == AudioTypes.BACKGROUND
            player.setOnCompletionListener { if (!it.isLooping) states[file] = AudioStates.STOPPED }
            player.prepare()
            players[file] = player
            volumes[file] = settings.volume.coerceIn(0, 100)
            applyVolume(file)
            player.start()
            states[file] = AudioStates.PLAYING
            true
        } catch (e: Exception) {
            AppLog.warning("[HostAudio] Can't play $file: ${e.message}")
            player.release()
            states[file] = AudioStates.ERROR
            onFailure()
            false
        }
    }

    fun stop(track: String) {
        fades.remove(track)?.cancel()
        players.remove(track)?.let {
            if (it.isPlaying) it.stop()
            it.release()
            states[track] = AudioStates.STOPPED
        }
    }

    fun pause(file: String): Boolean {
        val player = players[file]?.takeIf { it.isPlaying } ?: return false
        player.pause()
        states[file] = AudioStates.PAUSED
        return true
    }

    fun resume(file: String): Boolean {
        val player = players[file]?.takeIf { states[file] == AudioStates.PAUSED } ?: return false
        player.start()
        states[file] = AudioStates.PLAYING
        return true
    }

    /** The state of a track (BASInterface.AudioStates); IDLE for a track never played. */
    fun state(source: String): Int = states[source] ?: AudioStates.IDLE

    fun isPlaying(track: String): Boolean = states[track] == AudioStates.PLAYING

    fun getVolume(file: String): Int = volumes[file] ?: 0

    fun setVolume(file: String, volume: Int) {
        if (file !in players) return
        volumes[file] = volume.coerceIn(0, 100)
        applyVolume(file)
    }

    /** Moves the volume of [file] (every track when null) to [to] over [durationMs]. */
    fun fadeTo(file: String?, to: Int, durationMs: Int, then: (String) -> Unit = {}) {
        val tracks = if (file == null) players.keys.toList() else listOfNotNull(file.takeIf { it in players })
        for (track in tracks) {
            fades.remove(track)?.cancel()
            val animator = ValueAnimator.ofInt(getVolume(track), to.coerceIn(0, 100)).setDuration(durationMs.toLong())
            animator.addUpdateListener { setVolume(track, it.animatedValue as Int) }
            animator.addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    fades.remove(track)
                    then(track)
                }
            })
            fades[track] = animator
            main.post { animator.start() }
        }
    }

    fun fadeIn(file: String?, to: Int, durationMs: Int) {
        (if (file == null) players.keys.toList() else listOf(file)).forEach { setVolume(it, 0) }
        fadeTo(file, to, durationMs)
    }

    fun fadeOut(file: String?, durationMs: Int) = fadeTo(file, 0, durationMs) { stop(it) }

    fun mute(on: Boolean) {
        muted = on
        players.keys.forEach { applyVolume(it) }
    }

    /** Loops [file] until [destinationTime] milliseconds have passed (until stopped when 0). */
    fun loop(file: String, destinationTime: Int, type: Int, settings: SoundSettings): Boolean {
        if (!play(file, type, settings.copy(loop = true), onFailure = {})) return false
        val player = players[file]
        if (destinationTime > 0) main.postDelayed({ if (players[file] === player) stop(file) }, destinationTime.toLong())
        return true
    }

    /**
     * Plays [totalTracks] tracks one after another, each a random one of the files that has played
     * fewer than [maxRepeatCount] times, with the sound [type] and [settings].
     */
    fun loopCombinations(files: List<String>, totalTracks: Int, maxRepeatCount: Int, type: Int, settings: SoundSettings) {
        val playable = files.map { it.trim() }.filter { it.isNotEmpty() }
        val plays = mutableMapOf<String, Int>()
        var left = totalTracks
        fun next() {
            if (left-- <= 0) return
            val file = playable.filter { (plays[it] ?: 0) < maxRepeatCount }.randomOrNull() ?: return
            plays[file] = (plays[file] ?: 0) + 1
            if (play(file, type, settings, onFailure = {})) {
                // One pass each, whatever the settings or the type ask (a background sound loops)
                players[file]?.isLooping = false
                players[file]?.setOnCompletionListener { states[file] = AudioStates.STOPPED; next() }
            }
        }
        next()
    }

    private fun applyVolume(file: String) {
        val level = if (muted) 0f else getVolume(file) / 100f
        players[file]?.setVolume(level, level)
    }
}
