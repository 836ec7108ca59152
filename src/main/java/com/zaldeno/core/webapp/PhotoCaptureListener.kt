/*
 * Turns camera callbacks into one result for the web page. Each callback first calls
 * WebViewHelper.showWebView and then reports through onResult, passing either a JSON object or an
 * error message. A captured photo is processed on Dispatchers.IO: it is decoded at reduced size,
 * has its orientation fixed, is scaled to options.maxSize and is saved as a JPEG at
 * options.quality in the app's bas_photos folder.
 */
package com.zaldeno.core.webapp

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.WebView
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.WebAppHost

class PhotoCaptureListener(
    private val activity: WebAppHost,
    private val onResult: (JSONObject?, String?) -> Unit,
    private val webView: WebView,
    private val options: PhotoCapture.CaptureOptions
) : CaptureCallback {

    override fun onPhotoCaptured(file: File) {
        WebViewHelper.showWebView(webView)
        
        // Use Main dispatcher so the callback runs on UI thread
        CoroutineScope(Dispatchers.Main).launch {
            // onResult runs on the main thread once the IO work finishes. A null here means
            // decoding returned null or an exception was caught.
            val resultJson = withContext(Dispatchers.IO) {
                processPhoto(file)
            }
            
            if (resultJson == null) {
                onResult(null, "Could not process the photo")
            } else {
                onResult(resultJson, null)
            }
        }
    }

    override fun onCancel() {
        WebViewHelper.showWebView(webView)
        onResult(null, "Cancelled")
    }

    override fun onError(message: String) {
        WebViewHelper.showWebView(webView)
        onResult(null, "Camera failed: $message")
    }

    private fun processPhoto(file: File): JSONObject? {
        val context = activity.applicationContext
        val photosDir = File(context.filesDir, "bas_photos")
        photosDir.mkdirs()

        // The millisecond field keeps two photos taken in the same second from getting the same
        // name and overwriting each other.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
        val outFile = File(photosDir, "PHOTO_$timestamp.jpg")

        val maxSize = options.maxSize
        val quality = options.quality
        val inputUri = Uri.fromFile(file)

        var imgOutWidth = 0
        var imgOutHeight = 0
        var success = false

        try {
            val resizedBitmap = BitmapHelper.decodeSampledBitmap(context, inputUri, maxSize)

            if (resizedBitmap != null) {
                val rotatedBitmap = BitmapHelper.fixOrientation(context, inputUri, resizedBitmap)
                val scaledBitmap = BitmapHelper.scaleBitmap(rotatedBitmap, maxSize)

                // The size is taken from the final bitmap, so the JSON reports the dimensions of
                // the saved image.
                imgOutWidth = scaledBitmap.width
                imgOutHeight = scaledBitmap.height

                FileOutputStream(outFile).use { out ->
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                }

                // A helper may return its input unchanged, so each bitmap is recycled only when a
                // later step made a new object. This keeps a bitmap still in use from being freed.
                if (rotatedBitmap !== resizedBitmap) {
                    resizedBitmap.recycle()
                }
                if (scaledBitmap !== rotatedBitmap) {
                    rotatedBitmap.recycle()
                }
                scaledBitmap.recycle()
                success = true
            }

        } catch (e: Exception) {
            Log.e("WebApp (ExampleStudio)", "Failed to process image to ${outFile.name}", e)
            success = false
        }

        // Always delete the original temp file
        file.delete()

        if (!success) {
            return null
        }

        // Clean up old photos, keeping only the first 20 in comparator order
        val existingFiles = photosDir.listFiles()
        // Pruning runs only after a successful save, so the new file counts toward the limit. With
        // 25 files, the last 5 in sorted order are deleted.
        if (existingFiles != null && existingFiles.size > 20) {
            val sorted = if (existingFiles.size > 1) {
                existingFiles.sortedWith(FileComparator())
            } else {
                existingFiles.toList()
            }
            sorted.drop(20).forEach { it.delete() }
        }

        // The path is a URL built from the saved file name, not a file-system path.
        return JSONObject()
            .put("path", "https://webapp.example/photos/${outFile.name}")
            .put("width", imgOutWidth)
            .put("height", imgOutHeight)
    }
}
