/*
 * Reports a future's outcome to a listener. A FailedFuture with a recorded failure goes straight
 * to onFailure; otherwise FutureUtils.getDone supplies the result. An ExecutionException is
 * unwrapped so the listener sees its cause, and any other Throwable from getDone is passed on as
 * it is.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

final class FutureCallbackRunnable implements Runnable {

    public final ListenableFuture future;
    public final FutureListener listener;

    public FutureCallbackRunnable(ListenableFuture listenableFuture, FutureListener futureListener) {
        this.future = listenableFuture;
        this.listener = futureListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object result;
        if (this.future instanceof FailedFuture && (result = ((FailedFuture) this.future).getFailure()) != null) {
            this.listener.onFailure((Throwable) result);
            return;
        }
        // onSuccess runs after the try, so an exception thrown by the listener itself propagates
        // instead of being reported as a failure.
        try {
            result = FutureUtils.getDone(this.future);
        } catch (ExecutionException e) {
            this.listener.onFailure(e.getCause());
            return;
        } catch (Throwable th) {
            this.listener.onFailure(th);
            return;
        }
        this.listener.onSuccess(result);
    }

    @Override // java.lang.Object
    public final String toString() {
        ToStringBuilder toStringBuilder = new ToStringBuilder(FutureCallbackRunnable.class.getSimpleName());
        ValueNode valueNode = new ValueNode();
        // Links a new node at the builder's tail, then advances the tail, so the string shows the
        // listener.
        toStringBuilder.tail.next = valueNode;
        toStringBuilder.tail = valueNode;
        valueNode.value = this.listener;
        return toStringBuilder.toString();
    }
}
