package unnamed;

import android.content.Intent;
import android.os.PowerManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Intents delivered to a service under a wake lock: the lock is held until the intent is released. */
final class IntentDelivery {
    static final Map<Intent, PowerManager.WakeLock> wakeLocks = new ConcurrentHashMap<>();

    private IntentDelivery() {
    }

    static void releaseIntent(Intent intent) {
        PowerManager.WakeLock lock = wakeLocks.remove(intent);
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
