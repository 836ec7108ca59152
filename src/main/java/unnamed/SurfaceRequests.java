package unnamed;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/** Surface requests; a settable holds the completer of a future that is set later. */
public final class SurfaceRequests {
    private SurfaceRequests() {
    }

    public static final class Settable {
        public CallbackToFutureAdapter.Completer completer;
    }
}
