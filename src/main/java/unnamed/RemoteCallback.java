package unnamed;

import android.os.RemoteException;

/** A call on a remote target. */
public interface RemoteCallback {
    void call(Object target) throws RemoteException;
}
