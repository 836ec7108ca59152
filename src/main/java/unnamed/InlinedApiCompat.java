/*
 * Suppresses the InlinedApi lint check for this class and nests an empty Holder type annotated
 * with Retained.
 */
package unnamed;

import android.annotation.SuppressLint;

@SuppressLint("InlinedApi")
public final class InlinedApiCompat {

  @Retained
  public static class Holder {}
}
