/*
 * Checks two camera helpers under Robolectric. FpsRangeQuirkHolder takes its frame-rate range from
 * an AeFpsRangeLegacyQuirk found in the given Quirks, or null without one. CaptureOptionsControl
 * hands its work to an executor, and CaptureOptionsCompleter cases 0 and 1 copy the pending
 * options into the live options or clear them. Both changes take effect only when that queued work
 * runs.
 */
package unnamed

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.util.Range
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat
import androidx.camera.camera2.internal.compat.quirk.AeFpsRangeLegacyQuirk
import androidx.camera.core.impl.Quirks
import androidx.concurrent.futures.CallbackToFutureAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
class CameraCaptureOptionsTest {
    @Test
    fun fpsRangeComesFromTheLegacyQuirkOnly() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(
            CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
            arrayOf(Range(15, 30), Range(30, 30), Range(7, 15)),
        )
        // The quirk is built from shadow characteristics listing three ranges, and the test
        // compares with whatever range the quirk itself picks, not a fixed one.
        val quirk = AeFpsRangeLegacyQuirk(CameraCharacteristicsCompat.toCameraCharacteristicsCompat(characteristics, "0"))

        val withQuirk = FpsRangeQuirkHolder(Quirks(listOf(quirk)))
        assertNotNull(withQuirk.fpsRange)
        assertEquals(quirk.targetAeFpsRange, withQuirk.fpsRange)
        // No quirk: no range.
        assertNull(FpsRangeQuirkHolder(Quirks(emptyList())).fpsRange)
    }

    @Test
    fun addThenClearCaptureOptionsOnTheControlExecutor() {
        val queued = ArrayList<Runnable>()
        // The executor only collects Runnables, so the test decides when each one runs.
        val control = CaptureOptionsControl { queued.add(it) }
        control.pendingOptions[CaptureRequest.CONTROL_AE_LOCK] = true
        control.pendingOptions[CaptureRequest.JPEG_QUALITY] = 90.toByte()

        val added = CallbackToFutureAdapter.getFuture(CaptureOptionsCompleter(control, 0))
        // Nothing is applied until the queued runnable is run.
        assertTrue(control.options.isEmpty())
        queued.removeAt(0).run()
        assertTrue(added.isDone)
        assertEquals(setOf(CaptureRequest.CONTROL_AE_LOCK, CaptureRequest.JPEG_QUALITY), control.options.keys)

        val cleared = CallbackToFutureAdapter.getFuture(CaptureOptionsCompleter(control, 1))
        // Case 1 queues its own runnable; running it empties the options and completes the second
        // future.
        queued.removeAt(0).run()
        assertTrue(cleared.isDone)
        assertTrue(control.options.isEmpty())
    }
}
