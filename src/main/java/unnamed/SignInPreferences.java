/*
 * Process-wide singleton over the private shared preferences file used for sign-in, which returns
 * stored strings by key. Creation is guarded by a static lock, and each read is guarded by the
 * instance lock.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.concurrent.locks.ReentrantLock;

@KeepForSdk
public class SignInPreferences {

  public static final ReentrantLock INSTANCE_LOCK = new ReentrantLock();
  public static SignInPreferences instance;

  public final ReentrantLock lock = new ReentrantLock();

  public final SharedPreferences preferences;

  public static SignInPreferences getInstance(Context context) {
    Checks.checkNotNull(context);
    ReentrantLock lock = INSTANCE_LOCK;
    lock.lock();
    try {
      if (instance == null) {
        // Built from the application context, so the singleton does not keep the caller's activity
        // or service; later calls ignore their context argument.
        instance = new SignInPreferences(context.getApplicationContext());
      }
      return instance;
    } finally {
      lock.unlock();
    }
  }

  public SignInPreferences(Context context) {
    preferences =
        context.getSharedPreferences(
            "com.google.android.gms.signin", Context.MODE_PRIVATE);
  }

  public final String getValue(String key) {
    lock.lock();
    try {
      // Returns null when the key is absent.
      return preferences.getString(key, null);
    } finally {
      lock.unlock();
    }
  }
}
