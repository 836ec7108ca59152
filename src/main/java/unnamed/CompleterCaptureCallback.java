/*
 * Maps each camera capture outcome onto the future's completer, ignoring the capture config id:
 * success sets null, failure sets an IllegalStateException, and cancellation cancels the future.
 */
package unnamed;

import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.CameraCaptureFailure;
import androidx.camera.core.impl.CameraCaptureResult;
import androidx.concurrent.futures.CallbackToFutureAdapter;

/** Completes a still capture's future when the capture completes, fails or is cancelled. */
public final class CompleterCaptureCallback extends CameraCaptureCallback {
    private final CallbackToFutureAdapter.Completer completer;

    public CompleterCaptureCallback(CallbackToFutureAdapter.Completer completer) {
        this.completer = completer;
    }

    @Override
    public void onCaptureCompleted(int captureConfigId, CameraCaptureResult result) {
        // The future's value is null, so a waiter learns only that the capture finished, not its
        // result.
        completer.set(null);
    }

    @Override
    public void onCaptureFailed(int captureConfigId, CameraCaptureFailure failure) {
        // Only the failure's reason goes into the message; the failure object is not attached as
        // the cause.
        completer.setException(new IllegalStateException("Capture request failed with reason " + failure.getReason()));
    }

    @Override
    public void onCaptureCancelled(int captureConfigId) {
        completer.setCancelled();
    }
}
