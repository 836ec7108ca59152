/*
 * Animates a bottom container for a back gesture. updateProgress shrinks the view toward its
 * bottom edge in step with gesture progress, and counter-scales each child so the child's net
 * vertical scale matches the horizontal one. createRestoreAnimator builds an unstarted set that
 * brings those scales back to 1. startTranslateOutAnimator slides the view down out of its bounds
 * and notifies the caller's listener. The limits are pixel distances read once from resources,
 * then turned into scale fractions on each call from the current size.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.BackEventCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.zaldeno.meme_maker.R;

@InternalApi
public class BottomContainerBackAnimator extends BackAnimator<View> {
    /**
     * Largest shrink in pixels at full progress, horizontal here and vertical below;
     * updateProgress divides them by the current width and height.
     */
    public final float maxScaleXDistance;
    public final float maxScaleYDistance;

    public BottomContainerBackAnimator(View view) {
        super(view);
        Resources resources = view.getResources();
        this.maxScaleXDistance = resources.getDimension(R.dimen.m3_back_progress_bottom_container_max_scale_x_distance);
        this.maxScaleYDistance = resources.getDimension(R.dimen.m3_back_progress_bottom_container_max_scale_y_distance);
    }

    /**
     * Returns the set without starting it; the child loop resets only scaleY, the one child scale
     * updateProgress changes, and pivots keep their last values.
     */
    public final AnimatorSet createRestoreAnimator() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(this.view, View.SCALE_X, 1.0f), ObjectAnimator.ofFloat(this.view, View.SCALE_Y, 1.0f));
        if (this.view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) this.view).getChildCount(); i++) {
                set.playTogether(ObjectAnimator.ofFloat(((ViewGroup) this.view).getChildAt(i), View.SCALE_Y, 1.0f));
            }
        }
        set.setInterpolator(new FastOutSlowInInterpolator());
        return set;
    }

    public final void startTranslateOutAnimator(BackEventCompat backEvent, final Animator.AnimatorListener animationListener) {
        float height = this.view.getHeight();
        // Moving by the scaled height, with the bottom pivot set in updateProgress, puts the
        // shrunk view's top at its original bottom edge; e.g. height 400 at scale 0.95 moves 380
        // pixels.
        float scaledHeight = this.view.getScaleY() * height;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Y, scaledHeight);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.setDuration(AnimationUtils.durationFor(backEvent.getProgress(), this.maxDuration, this.duration));
        // The internal listener is added before the caller's, so it is notified first for each
        // event.
        animator.addListener(new TranslateOutListener(this));
        animator.addListener(animationListener);
        animator.start();
    }

    public final void updateProgress(float progress) {
        float interpolatedProgress = this.interpolator.getInterpolation(progress);
        float width = this.view.getWidth();
        float height = this.view.getHeight();
        // An unmeasured or collapsed view is left alone, which also keeps the divisions below from
        // dividing by zero.
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        // Example: width 400 and a 40-pixel horizontal limit give maxScaleXDelta 0.1; at
        // interpolated progress 0.5 the lerp yields 0.05, so scaleX is 0.95.
        float maxScaleXDelta = this.maxScaleXDistance / width;
        float maxScaleYDelta = this.maxScaleYDistance / height;
        float scaleXDelta = AnimationUtils.lerp(0.0f, maxScaleXDelta, interpolatedProgress);
        float scaleYDelta = AnimationUtils.lerp(0.0f, maxScaleYDelta, interpolatedProgress);
        float scaleX = 1.0f - scaleXDelta;
        float scaleY = 1.0f - scaleYDelta;
        if (Float.isNaN(scaleX) || Float.isNaN(scaleY)) {
            return;
        }
        this.view.setScaleX(scaleX);
        // A pivot at the bottom edge makes the view shrink toward its bottom rather than its
        // centre.
        this.view.setPivotY(height);
        this.view.setScaleY(scaleY);
        if (this.view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) this.view).getChildCount(); i++) {
                View child = ((ViewGroup) this.view).getChildAt(i);
                // Each child pivots at the parent's top. Scaling by scaleX / scaleY makes its net
                // vertical scale equal the horizontal one: with 0.9 and 0.95 the child gets 0.947,
                // for a net 0.9.
                child.setPivotY(-child.getTop());
                // A zero scaleY would make the ratio infinite, so the child then keeps scale 1.
                child.setScaleY(scaleY != 0.0f ? scaleX / scaleY : 1.0f);
            }
        }
    }
}
