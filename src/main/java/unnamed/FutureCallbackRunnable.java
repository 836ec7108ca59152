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
        Object obj;
        ListenableFuture listenableFuture = this.future;
        boolean z = listenableFuture instanceof FailedFuture;
        FutureListener futureListener = this.listener;
        // A FailedFuture with a recorded failure is reported directly, without reading the future.
        if (z && (obj = ((FailedFuture) listenableFuture).getFailure()) != null) {
            futureListener.onFailure((Throwable) obj);
            return;
        }
        try {
            obj = FutureUtils.getDone(listenableFuture);
        } catch (ExecutionException e) {
            // Unwraps ExecutionException so the listener sees the original cause. Any other
            // throwable, including cancellation, is passed as is.
            futureListener.onFailure(e.getCause());
            return;
        } catch (Throwable th) {
            futureListener.onFailure(th);
            return;
        }
        // Called outside the try, so an exception thrown by onSuccess is not turned into
        // onFailure.
        futureListener.onSuccess(obj);
    }

    @Override // java.lang.Object
    public final String toString() {
        ToStringBuilder toStringBuilder = new ToStringBuilder(FutureCallbackRunnable.class.getSimpleName());
        ValueNode valueNode = new ValueNode();
        // Appends the listener as the single value shown.
        toStringBuilder.tail.next = valueNode;
        toStringBuilder.tail = valueNode;
        valueNode.value = this.listener;
        return toStringBuilder.toString();
    }
}
