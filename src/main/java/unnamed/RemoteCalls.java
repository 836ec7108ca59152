/*
 * Calls the callback on whatever the atomic reference currently holds and does nothing when it is
 * empty. A RemoteException or NullPointerException from the call is logged instead of propagated.
 */
package unnamed;

import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicReference;

public final class RemoteCalls {

  public static void callWithReference(AtomicReference ref, RemoteCallback callback) {
    Object target = ref.get();
    if (target == null) {
      return;
    }
    try {
      callback.call(target);
    } catch (RemoteException e) {
      LogUtil.error("#007 Could not call remote method.", e);
    } catch (NullPointerException e) {
      LogUtil.warn("NullPointerException occurs when invoking a method from a delegating listener.", e);
    }
  }
}
