package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.BackEventCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.zaldeno.meme_maker.R;

/**
 * Shrinks a view anchored at the bottom while back progress runs, then restores its scale or
 * slides it out.
 */
@InternalApi
public class BottomContainerBackAnimator extends BackAnimator<View> {
    public final float maxScaleXDistance;
    public final float maxScaleYDistance;

    public BottomContainerBackAnimator(View view) {
        super(view);
        Resources resources = view.getResources();
        this.maxScaleXDistance = resources.getDimension(R.dimen.m3_back_progress_bottom_container_max_scale_x_distance);
        this.maxScaleYDistance = resources.getDimension(R.dimen.m3_back_progress_bottom_container_max_scale_y_distance);
    }

    /**
     * Returns the view's X and Y scale and each direct child's Y scale to 1.
     */
    public final AnimatorSet createRestoreAnimator() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(this.view, (Property<View, Float>) View.SCALE_X, 1.0f), ObjectAnimator.ofFloat(this.view, (Property<View, Float>) View.SCALE_Y, 1.0f));
        if (this.view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) this.view).getChildCount(); i++) {
                set.playTogether(ObjectAnimator.ofFloat(((ViewGroup) this.view).getChildAt(i), (Property<View, Float>) View.SCALE_Y, 1.0f));
            }
        }
        set.setInterpolator(new FastOutSlowInInterpolator());
        return set;
    }

    public final void startTranslateOutAnimator(BackEventCompat backEvent, final Animator.AnimatorListener animationListener) {
        float height = (float) this.view.getHeight();
        float scaleY = this.view.getScaleY() * height;
        // Moves the view down by its scaled height so it leaves completely. The caller's listener
        // is added after the internal one.
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.view, (Property<View, Float>) View.TRANSLATION_Y, scaleY);
        ofFloat.setInterpolator(new FastOutSlowInInterpolator());
        ofFloat.setDuration(AnimationUtils.durationFor(backEvent.getProgress(), this.maxDuration, this.duration));
        ofFloat.addListener(new TranslateOutListener(this));
        ofFloat.addListener(animationListener);
        ofFloat.start();
    }

    public final void updateProgress(float progress) {
        float interpolation = this.interpolator.getInterpolation(progress);
        float width = this.view.getWidth();
        float height = this.view.getHeight();
        // A zero size would divide by zero below, so the update is skipped.
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        // Converts the maximum shrink in pixels to a scale fraction. With width 400 and a distance
        // of 40, full progress gives scaleX 0.9.
        float f = this.maxScaleXDistance / width;
        float f2 = this.maxScaleYDistance / height;
        float lerp = AnimationUtils.lerp(0.0f, f, interpolation);
        float lerp2 = AnimationUtils.lerp(0.0f, f2, interpolation);
        float f3 = 1.0f - lerp;
        float f4 = 1.0f - lerp2;
        if (Float.isNaN(f3) || Float.isNaN(f4)) {
            return;
        }
        this.view.setScaleX(f3);
        // The pivot at the bottom edge makes the view shrink toward its bottom.
        this.view.setPivotY(height);
        this.view.setScaleY(f4);
        if (this.view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) this.view).getChildCount(); i++) {
                View childAt = ((ViewGroup) this.view).getChildAt(i);
                // Each child pivots at the parent's top. Scaling by f3 / f4 makes its net vertical
                // scale equal the horizontal one: with 0.9 and 0.95 the child gets 0.947, for a
                // net 0.9.
                childAt.setPivotY(-childAt.getTop());
                childAt.setScaleY(f4 != 0.0f ? f3 / f4 : 1.0f);
            }
        }
    }
}
