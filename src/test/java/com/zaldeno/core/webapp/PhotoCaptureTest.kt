/*
 * Tests the photo flow: capture starts PhotoCapture with a listener whose callback stores a JSON
 * result or an error, press clicks a labelled button in the latest dialog, and the assertions read
 * those fields. CameraFrameSource.available is shared static state, so it is restored after each
 * test.
 */
package com.zaldeno.core.webapp

import android.widget.Button
import android.webkit.WebView
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.CameraFrameSource
import unnamed.WebAppHost

@RunWith(RobolectricTestRunner::class)
class PhotoCaptureTest {
    private val host = Robolectric.buildActivity(WebAppHost::class.java).setup().get()
    private val webView = WebView(host)
    private var json: JSONObject? = null
    private var error: String? = null

    @After
    fun tearDown() {
        // Restores the camera for the next test.
        CameraFrameSource.available = true
    }

    private fun capture(maxSize: Int) {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val options = PhotoCapture.CaptureOptions(maxSize, 80)
        PhotoCapture(host, webView).start(PhotoCaptureListener(host, { j, e -> json = j; error = e }, webView, options))
    }

    private fun press(label: String) {
        // Walks the view tree depth-first and collects every Button.
        fun buttons(view: android.view.View): List<Button> = if (view is android.view.ViewGroup)
            (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) } else listOfNotNull(view as? Button)
        buttons(ShadowDialog.getLatestDialog().window!!.decorView).first { it.text == label }.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun aPhotoIsScaledSavedAmongTheNewestTwentyAndReported() {
        val photos = File(host.filesDir, "bas_photos").apply { mkdirs() }
        // The old files get increasing modification times, so PHOTO_old_0 is the oldest.
        repeat(21) { File(photos, "PHOTO_old_$it.jpg").apply { writeText("old"); setLastModified(1_000L * (it + 1)) } }

        capture(maxSize = 640)
        press("Take photo")
        unnamed.BackendTestSupport.waitFor("the photo") { json != null || error != null }

        assertNull(error)
        val result = json!!
        assertEquals(640, maxOf(result.getInt("width"), result.getInt("height")))
        val name = result.getString("path").substringAfterLast('/')
        assertTrue(File(photos, name).exists())
        // 21 old files and 1 new one make 22, and the folder is cut back to 20.
        assertEquals(20, photos.listFiles()!!.size)
        assertFalse(File(photos, "PHOTO_old_0.jpg").exists())
        assertTrue(File(host.cacheDir, "camera").listFiles()!!.isEmpty())
    }

    @Test
    fun cancelAndAMissingCameraAreReportedAsErrors() {
        capture(640)
        press("Cancel")
        assertEquals("Cancelled", error)

        CameraFrameSource.available = false
        capture(640)
        // Idles once more so the camera failure is delivered.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("Camera failed: No camera available", error)
        assertNull(json)
    }
}
