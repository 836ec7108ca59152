/*
 * Implements the Android Interpolator interface with a final getInterpolation override that
 * subclasses cannot change.
 */
package unnamed;

import android.view.animation.Interpolator;

class StubInterpolator implements Interpolator {
  @Override
  public final float getInterpolation(float value) {
    throw null;
  }
}
