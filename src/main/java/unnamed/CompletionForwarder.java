/*
 * Its invoke takes a Deferred's completion cause, null on normal completion, and makes exactly one
 * completer call from it. It must run only after the Deferred has completed, because getCompleted
 * throws while the Deferred is still active.
 */
package unnamed;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.Deferred;

/** Hands a Deferred's outcome to a future's completer: its value, its failure, or its cancellation. */
public final class CompletionForwarder implements Function1<Throwable, Unit> {
    private final CallbackToFutureAdapter.Completer completer;
    private final Deferred deferred;

    public CompletionForwarder(CallbackToFutureAdapter.Completer completer, Deferred deferred) {
        this.completer = completer;
        this.deferred = deferred;
    }

    @Override
    public Unit invoke(Throwable cause) {
        if (cause == null) {
            // A null cause means normal completion, so getCompleted returns the value rather than
            // throwing.
            completer.set(deferred.getCompleted());
        } else if (cause instanceof CancellationException) {
            // This branch comes before the general one, so a cancelled Deferred cancels the future
            // instead of failing it.
            completer.setCancelled();
        } else {
            completer.setException(cause);
        }
        return Unit.INSTANCE;
    }
}
