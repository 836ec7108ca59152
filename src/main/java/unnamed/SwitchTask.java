package unnamed;

import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.SessionConfig;

import java.util.concurrent.atomic.AtomicBoolean;

/** Runnable switched on kind. 12: a cancelled stream update takes its callback off the session unless it already finished. */
public final class SwitchTask implements Runnable {
    public final int kind;
    public final AtomicBoolean done;
    public final SessionConfig.Builder builder;
    public final CameraCaptureCallback callback;

    public SwitchTask(int kind, AtomicBoolean done, SessionConfig.Builder builder, CameraCaptureCallback callback) {
        this.kind = kind;
        this.done = done;
        this.builder = builder;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            default:
                if (!done.getAndSet(true)) {
                    builder.removeCameraCaptureCallback(callback);
                }
        }
    }
}
