/*
 * Runnable that finishes the holder's activity when run, but only if the holder's finishRequested
 * flag is set at that moment.
 */
package unnamed;

final class ActivityFinisher implements Runnable {

    public final ActivityHolder owner;

    public ActivityFinisher(ActivityHolder activityHolder) {
        this.owner = activityHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (!this.owner.finishRequested) {
            return;
        }
        this.owner.activity.finish();
    }
}
