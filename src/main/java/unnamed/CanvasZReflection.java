package unnamed;

import android.graphics.Canvas;

import java.lang.reflect.Method;

class CanvasZReflection {
  public static boolean reflectionAvailable;
  public static Method enableZMethod;
  public static Method disableZMethod;

  @ApiHelper
  public static class CanvasZApi {
    /**
     * Canvas.enableZ and disableZ exist from API 29; only call these on such devices.
     */
    @NoInline
    public static void enableZ(Canvas canvas) {
      canvas.enableZ();
    }

    @NoInline
    public static void disableZ(Canvas canvas) {
      canvas.disableZ();
    }
  }
}
