package unnamed;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/** A surface output; closeCompleter completes its close future. */
public final class SurfaceOutputHandle {
    public CallbackToFutureAdapter.Completer closeCompleter;
}
