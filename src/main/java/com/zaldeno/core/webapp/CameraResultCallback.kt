package com.zaldeno.core.webapp

import android.util.Log
import java.io.File
import unnamed.AppLog

/**
 * Receives the in-app camera's three outcomes: a captured photo is handed on,
 * a dismissal is reported as cancelled, and a failure falls back to the
 * system camera.
 */
class CameraResultCallback(private val controller: WebAppController) : InAppCameraDialog.CaptureCallback {

    override fun onCaptured(file: File) {
        // Every outcome clears the camera state and closes the dialog before acting. This way the
        // next step starts with no dialog open.
        controller.clearCameraState()
        controller.dismissCameraDialog()
        controller.handleCapturedFile(file)
    }

    override fun onDismissed() {
        AppLog.info("In-app camera dismissed without a photo")
        controller.clearCameraState()
        controller.dismissCameraDialog()
        controller.notifyCancelled()
    }

    override fun onFailed(reason: String) {
        Log.w("QWK (QuarryWorks)", "In-app camera failed ($reason) — falling back to the system camera")
        controller.clearCameraState()
        controller.dismissCameraDialog()
        // A failure is not reported as a cancellation. The user gets the system camera instead.
        controller.openSystemCamera()
    }
}
