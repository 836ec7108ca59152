/*
 * Fans camera capture results out to registered listeners, running each delivery on the given
 * executor. Listeners live in a copy-on-write set, so they can be added or removed while a
 * delivery loops; the loop walks the set as it stood when it began.
 */
package unnamed;

import android.hardware.camera2.TotalCaptureResult;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

/** The camera control: capture results reach its listeners on its executor; a listener that is done returns true and is dropped. */
public class CaptureControl {
    public interface ResultListener {
        boolean onCaptureResult(TotalCaptureResult result);
    }

    public final Executor executor;
    private final Set<ResultListener> listeners = new CopyOnWriteArraySet<>();

    public CaptureControl(Executor executor) {
        this.executor = executor;
    }

    public void addResultListener(ResultListener listener) {
        listeners.add(listener);
    }

    public void removeResultListener(ResultListener listener) {
        listeners.remove(listener);
    }

    public void onCaptureResult(TotalCaptureResult result) {
        executor.execute(() -> {
            for (ResultListener listener : listeners) {
                // A listener that returns true is removed after this result. For example, a
                // ResultWaiter returns true once its check passes, so it hears no later results.
                if (listener.onCaptureResult(result)) {
                    listeners.remove(listener);
                }
            }
        });
    }
}
