/*
 * Handler subclass bound to whatever looper the caller passes, with or without a message callback.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class MainLooperHandler extends Handler {
   public MainLooperHandler(Looper looper) {
      super(looper);
      Looper.getMainLooper();
   }

   public MainLooperHandler(Looper looper, Handler.Callback callback) {
      super(looper, callback);
   }
}
