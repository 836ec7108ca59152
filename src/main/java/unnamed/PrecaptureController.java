/*
 * Holds the completers of precapture triggers until a result arrives, then completes all of them
 * with that one result.
 */
package unnamed;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** Triggers the AE precapture sequence; each trigger completes when the camera reports the sequence done. */
public final class PrecaptureController {
    public final Executor executor;
    private final List<CallbackToFutureAdapter.Completer> pending = new ArrayList<>();

    public PrecaptureController(Executor executor) {
        this.executor = executor;
    }

    public void triggerPrecapture(CallbackToFutureAdapter.Completer completer) {
        pending.add(completer);
    }

    public void onPrecaptureDone(Object result) {
        // A completer added after the clear waits for the next call; the list is cleared so no
        // completer is set twice.
        for (CallbackToFutureAdapter.Completer completer : pending) {
            completer.set(result);
        }
        pending.clear();
    }
}
