/*
 * Watches capture results for the tag that marks a stream update. It completes the update's future
 * once the tag matches, then takes itself off the session builder.
 */
package unnamed;

import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.CameraCaptureResult;
import androidx.camera.core.impl.SessionConfig;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Completes the stream-update future on the first capture result tagged with the completer's hash
 * code, then takes itself off the session.
 */
public final class StreamUpdateCallback extends CameraCaptureCallback {
    static final String TAG_KEY = "androidx.camera.video.VideoCapture.streamUpdate";

    private final AtomicBoolean done;
    private final CallbackToFutureAdapter.Completer completer;
    private final SessionConfig.Builder builder;

    public StreamUpdateCallback(AtomicBoolean done, CallbackToFutureAdapter.Completer completer, SessionConfig.Builder builder) {
        this.done = done;
        this.completer = completer;
        this.builder = builder;
    }

    @Override
    public void onCaptureCompleted(int captureConfigId, CameraCaptureResult result) {
        Object tag = result.getTagBundle().getTag(TAG_KEY);
        // The conditions run in order. The tag must equal the completer's hash code, and set must
        // accept null. Only the first caller to flip the shared done flag removes this callback.
        if (tag != null && (int) tag == completer.hashCode() && completer.set(null) && !done.getAndSet(true)) {
            builder.removeCameraCaptureCallback(this);
        }
    }
}
