package unnamed;

/** A measurement task run by its owner: runTask does the work, onFailure answers when it throws. */
public abstract class BaseTask implements Runnable {
    public final AnalyticsInternal owner;
    public final boolean reportFailure;

    public BaseTask(AnalyticsInternal owner, boolean reportFailure) {
        this.owner = owner;
        this.reportFailure = reportFailure;
    }

    public abstract void runTask() throws Exception;

    public void onFailure() {}

    @Override
    public final void run() {
        try {
            runTask();
        } catch (Exception e) {
            onFailure();
        }
    }
}
