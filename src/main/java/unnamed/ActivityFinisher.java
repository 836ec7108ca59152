package unnamed;

final class ActivityFinisher implements Runnable {

    public final ActivityHolder owner;

    public ActivityFinisher(ActivityHolder activityHolder) {
        this.owner = activityHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ActivityHolder activityHolder = this.owner;
        // The activity finishes only if finishRequested is still set when this runs. Clearing it
        // earlier cancels the finish.
        if (!activityHolder.finishRequested) {
            return;
        }
        activityHolder.activity.finish();
    }
}
