/*
 * Holds static reflection handles for the canvas Z-ordering toggles, plus a nested class that
 * calls Canvas.enableZ and disableZ directly on API 29 and up.
 */
package unnamed;

import android.graphics.Canvas;

import androidx.annotation.DoNotInline;
import androidx.annotation.RequiresApi;

import java.lang.reflect.Method;

class CanvasZReflection {
  public static boolean reflectionAvailable;
  public static Method enableZMethod;
  public static Method disableZMethod;

  @RequiresApi(29)
  public static class CanvasZApi {
    @DoNotInline
    public static void enableZ(Canvas canvas) {
      canvas.enableZ();
    }

    @DoNotInline
    public static void disableZ(Canvas canvas) {
      canvas.disableZ();
    }
  }
}
