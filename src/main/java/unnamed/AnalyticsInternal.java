package unnamed;

import java.util.concurrent.Executor;

/** Measurement internals that the analytics tasks reach: the app id provider, the delegate and the task executor. */
public class AnalyticsInternal {
    public GmpAppIdProvider gmpAppIdProvider;
    public MeasurementDelegate delegate;
    public final Executor executor;

    public AnalyticsInternal(Executor executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
