/*
 * Links a ListenableFuture to a CallbackToFutureAdapter completer with a deadline: attachCompleter
 * forwards the source's outcome and schedules one check on the given executor. If the source is
 * still running at that point, the completer is settled first and the source is then cancelled
 * with interruption. The returned string only labels the adapter's future.
 */
package unnamed;

import androidx.camera.core.impl.utils.futures.Futures;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future that follows another one for at most timeoutMillis. On the timeout the other one is
 * cancelled and this one completes with null (mode 1) or fails with a TimeoutException.
 */
public final class TimeoutResolver implements CallbackToFutureAdapter.Resolver<Object> {
    private final ListenableFuture<Object> future;
    private final ScheduledExecutorService scheduler;
    private final long timeoutMillis;
    private final int mode;

    public TimeoutResolver(ListenableFuture future, ScheduledExecutorService scheduler, long timeoutMillis, int mode) {
        this.future = future;
        this.scheduler = scheduler;
        this.timeoutMillis = timeoutMillis;
        this.mode = mode;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer<Object> completer) {
        Futures.propagate(future, completer);
        scheduler.schedule(() -> {
            if (future.isDone()) {
                return;
            }
            if (mode == 1) {
                // Example: with timeoutMillis 500, mode 1 yields null after 500 ms, and any other
                // mode fails with a TimeoutException citing 500 ms.
                completer.set(null);
            } else {
                completer.setException(new TimeoutException("Future didn't complete within " + timeoutMillis + " ms"));
            }
            // Because the completer is settled first, whatever the cancellation propagates arrives
            // second and cannot replace that result.
            future.cancel(true);
        }, timeoutMillis, TimeUnit.MILLISECONDS);
        return "TimeoutFuture[" + future + "]";
    }
}
