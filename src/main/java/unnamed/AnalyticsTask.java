package unnamed;

/** A measurement task stamped with the wall-clock time of its creation. */
public abstract class AnalyticsTask implements Runnable {
    public final AnalyticsInternal owner;
    public final boolean reportFailure;
    public final long timestamp = System.currentTimeMillis();

    public AnalyticsTask(AnalyticsInternal owner, boolean reportFailure) {
        this.owner = owner;
        this.reportFailure = reportFailure;
    }

    public abstract void perform();

    @Override
    public final void run() {
        perform();
    }
}
