package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

/** Syncs waiting to run: each pending one completes its task when the sync is done. */
public final class SyncTasks {
    private SyncTasks() {
    }

    public static final class Pending {
        public final TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
    }
}
