package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

/**
 * Base of the predictive-back animators of a view: the progress interpolator and the slide-out
 * duration, from maxDuration at no progress down to duration at full progress.
 */
public abstract class BackAnimator<V extends View> {
    public final V view;
    public final Interpolator interpolator = PathInterpolatorCompat.create(0.1f, 0.1f, 0f, 1f);
    public final int maxDuration = 300;
    public final int duration = 150;

    public BackAnimator(V view) {
        this.view = view;
    }
}
