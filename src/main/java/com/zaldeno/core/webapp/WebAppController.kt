package com.zaldeno.core.webapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.core.content.FileProvider
import com.zaldeno.core.activity.MainActivity
import java.io.File
import unnamed.AppLog

/**
 * The WebView's chrome client: the page's file chooser (gallery, photo picker or camera, through
 * MainActivity's launchers) and its permission requests. Results come back through
 * MainActivity.deliverActivityResult / onActivityResult.
 */
class WebAppController(private var activity: Activity, private val webView: WebView) : WebChromeClient() {

    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var cameraFile: File? = null
    private var cameraDialog: InAppCameraDialog? = null

    fun updateActivity(activity: Activity) {
        this.activity = activity
    }

    override fun onShowFileChooser(
        view: WebView,
        callback: ValueCallback<Array<Uri>>,
        params: FileChooserParams
    ): Boolean {
        // A chooser still open is answered empty before the new one takes over
        filePathCallback?.onReceiveValue(null)
        filePathCallback = callback
        // The process is kept in the foreground while the chooser is open
        activity.startService(Intent(activity, ChooserGuardService::class.java))
        val host = activity as? MainActivity
        if (params.isCaptureEnabled) {
            cameraDialog = InAppCameraDialog(activity, CameraResultCallback(this)).also { it.show() }
        } else {
            val intent = params.createIntent()
            val launcher = host?.getGalleryLauncher()
            if (launcher != null) launcher.launch(intent) else activity.startActivityForResult(intent, REQUEST_FILE_CHOOSER)
        }
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        // Camera and microphone for the page follow the app's own runtime permissions
        activity.runOnUiThread { request.grant(request.resources) }
    }

    /** Opens the system camera, writing the photo to a file of the app's cache. */
    fun openSystemCamera() {
        val file = File(File(activity.cacheDir, "camera").apply { mkdirs() }, "photo_${System.currentTimeMillis()}.jpg")
        cameraFile = file
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } catch (e: IllegalArgumentException) {
            AppLog.warning("[WebAppController] No file provider for the camera photo: ${e.message}")
        }
        val launcher = (activity as? MainActivity)?.getCameraLauncher()
        if (launcher != null) launcher.launch(intent) else activity.startActivityForResult(intent, REQUEST_CAMERA)
    }

    fun handleCapturedFile(file: File) {
        deliver(arrayOf(Uri.fromFile(file)))
    }

    fun notifyCancelled() {
        deliver(null)
    }

    fun clearCameraState() {
        cameraFile = null
    }

    fun dismissCameraDialog() {
        cameraDialog?.dismiss()
        cameraDialog = null
    }

    /** A result from one of MainActivity's launchers ("camera", "gallery", "photoPicker"). */
    fun handleActivityResult(result: ActivityResult, source: String) {
        dispatchActivityResult(if (source == "camera") REQUEST_CAMERA else REQUEST_FILE_CHOOSER, result.resultCode, result.data)
    }

    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (filePathCallback == null) return
        if (resultCode != Activity.RESULT_OK) {
            notifyCancelled()
            return
        }
        val photo = cameraFile
        if (requestCode == REQUEST_CAMERA && photo != null && photo.length() > 0) {
            clearCameraState()
            handleCapturedFile(photo)
            return
        }
        deliver(data?.data?.let { arrayOf(it) })
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        AppLog.debug("[WebAppController] Permission result $requestCode: ${grantResults.joinToString()}")
    }

    private fun deliver(uris: Array<Uri>?) {
        filePathCallback?.onReceiveValue(uris)
        filePathCallback = null
        activity.stopService(Intent(activity, ChooserGuardService::class.java))
    }

    companion object {
        const val REQUEST_FILE_CHOOSER = 4001
        const val REQUEST_CAMERA = 4002
    }
}
