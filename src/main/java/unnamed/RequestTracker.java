package unnamed;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/** Tracks capture requests; a complete listener holds the completer of the request's future. */
public final class RequestTracker {
    private RequestTracker() {
    }

    public static final class CompleteListener {
        public CallbackToFutureAdapter.Completer completer;
    }
}
