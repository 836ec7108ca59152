/*
 * Adapts a WebView ValueCallback to one of two targets chosen by kind: kind 0 gives a Function1 a
 * Boolean, and any other kind forwards the raw string to the target's b method.
 */
package unnamed;

import android.webkit.ValueCallback;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CallbackAdapter implements ValueCallback {

   public final int kind;
   public final Object target;

   public CallbackAdapter(int kind, Object target) {
      super();

      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onReceiveValue(Object value) {
      switch (kind) {
         case 0:
            ((Function1) target)
               .invoke(Intrinsics.areEqual((String) value, "true"));
            break;
         default:
            ((com.applovin.impl.x4) target).b((String) value);
            break;
      }
   }
}
