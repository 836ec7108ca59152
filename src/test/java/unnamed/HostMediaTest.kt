/*
 * Checks WebAppHost's sound handling using Robolectric's media player shadow. Each test builds a
 * fresh host activity. Sounds are started through hostAudio and then paused, resumed, faded and
 * queried by URL, with main-looper time advanced by hand so that timed fades complete.
 */
package unnamed

import android.os.Looper
import com.zaldeno.core.webapp.BASInterface.AudioStates
import com.zaldeno.core.webapp.BASInterface.AudioTypes
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The host's sounds, as the bridge's audio methods reach them. */
@RunWith(RobolectricTestRunner::class)
class HostMediaTest {
    private val host = Robolectric.buildActivity(WebAppHost::class.java).setup().get()
    private val a = "http://sounds.test/a.mp3"
    private val b = "http://sounds.test/b.mp3"

    @Test
    fun twoSoundsPlayPauseResumeFadeAndKeepTheirOwnVolumeAndState() {
        // Registers each URL with the shadow media player as 60,000 ms of media with no
        // preparation delay.
        listOf(a, b).forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(60_000, 0)) }
        assertTrue(host.hostAudio.play(a, AudioTypes.EFFECT, HostAudio.SoundSettings(volume = 80)) {})
        assertTrue(host.hostAudio.play(b, AudioTypes.BACKGROUND, HostAudio.SoundSettings()) {})

        assertTrue(host.pauseSound(a))
        assertEquals(AudioStates.PAUSED, host.getAudioState(a))
        assertEquals(AudioStates.PLAYING, host.getAudioState(b))
        assertTrue(host.resumeSound(a))
        assertEquals(AudioStates.PLAYING, host.getAudioState(a))

        host.setVolume(a, 30)
        host.fadeOutSound(b, 200)
        // 500 ms of looper time is well past the 200 ms fade, so b ends stopped and not running
        // while a keeps playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(30, host.getVolume(a))
        assertEquals(AudioStates.STOPPED, host.getAudioState(b))
        assertTrue(host.isRunning(a))
        assertFalse(host.isRunning(b))
    }

    @Test
    fun anUnknownTrackHasNoStateAndCantBePausedOrResumed() {
        var failed = false
        // A URL with no registered media fails: play returns false and calls the callback passed
        // last.
        assertFalse(host.hostAudio.play("missing.mp3", AudioTypes.EFFECT, HostAudio.SoundSettings()) { failed = true })
        assertTrue(failed)
        // A URL that was never played reports IDLE, and pause and resume both return false for it.
        assertEquals(AudioStates.IDLE, host.getAudioState("never.mp3"))
        assertFalse(host.pauseSound("never.mp3"))
        assertFalse(host.resumeSound("never.mp3"))
    }
}
