/*
 * Bundles the log arguments into an entry, captures the caller's context snapshot before the
 * hand-off, and submits both with a new settable result to the executor as one ContextRunnable.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.logging.Level;

public final class AsyncLogger {
    public static void logAsync(Level level, Executor executor, Exception exception, String message, Object... args) {
        LogEntry entry = new LogEntry(level, exception, message, args);
        ContextSnapshot snapshot = ContextSnapshots.current();
        FutureSupport.SettableResult result = new FutureSupport.SettableResult<>();
        executor.execute(new ContextRunnable(result, snapshot, entry));
    }
}
