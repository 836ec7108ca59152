package unnamed;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * Runnable switched on index. 5: takes a result listener off the camera control. 14: runs a data
 * request's fetch and completes its future with the value or the failure. 19: triggers the AE precapture.
 */
public final class IndexedTask implements Runnable {
    public final int index;
    public final Object owner;
    public final Object argument;

    public IndexedTask(int index, Object owner, Object argument) {
        this.index = index;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (index) {
            case 5:
                ((CaptureControl) owner).removeResultListener((CaptureControl.ResultListener) argument);
                return;
            case 14:
                CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) argument;
                try {
                    completer.set(((DataFetcher.Request) owner).fetch.call());
                } catch (Exception e) {
                    completer.setException(e);
                }
                return;
            default:
                ((PrecaptureController) owner).triggerPrecapture((CallbackToFutureAdapter.Completer) argument);
        }
    }
}
