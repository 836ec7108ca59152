/*
 * Turns a request to add or clear capture request options into a future. attachCompleter posts a
 * CaptureOptionsTask holding the completer onto the control's executor, and returns a label naming
 * the operation.
 */
package unnamed;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class CaptureOptionsCompleter implements CallbackToFutureAdapter.Resolver<Void> {
    public final int action;
    public final CaptureOptionsControl control;

    public CaptureOptionsCompleter(CaptureOptionsControl control, int action) {
        this.action = action;
        this.control = control;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer<Void> completer) {
        // Action 0 builds task kind 1 and the add label; every other action builds task kind 0 and
        // the clear label.
        switch (this.action) {
            case 0:
                this.control.executor.execute(new CaptureOptionsTask(this.control, completer, 1));
                return "addCaptureRequestOptions";
            default:
                this.control.executor.execute(new CaptureOptionsTask(this.control, completer, 0));
                return "clearCaptureRequestOptions";
        }
    }
}
