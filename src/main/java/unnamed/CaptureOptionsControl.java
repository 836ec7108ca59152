package unnamed;

import android.hardware.camera2.CaptureRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/** Capture-request options that are added or cleared on the control's executor. */
public class CaptureOptionsControl {
    public final Executor executor;
    public final Map<CaptureRequest.Key<?>, Object> pendingOptions = new HashMap<>();
    public final Map<CaptureRequest.Key<?>, Object> options = new HashMap<>();

    public CaptureOptionsControl(Executor executor) {
        this.executor = executor;
    }
}
