package unnamed;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/** Code 1 moves the pending options into the active ones, code 0 clears them; then the future completes. */
final class CaptureOptionsTask implements Runnable {
    public final CaptureOptionsControl control;
    public final CallbackToFutureAdapter.Completer<Void> completer;
    public final int code;

    CaptureOptionsTask(CaptureOptionsControl control, CallbackToFutureAdapter.Completer<Void> completer, int code) {
        this.control = control;
        this.completer = completer;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 1) {
            control.options.putAll(control.pendingOptions);
        } else {
            control.options.clear();
        }
        control.pendingOptions.clear();
        completer.set(null);
    }
}
