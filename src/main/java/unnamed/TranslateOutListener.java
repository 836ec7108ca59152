package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** After the slide-out, puts the view back in place and at full scale. */
final class TranslateOutListener extends AnimatorListenerAdapter {
    private final BottomContainerBackAnimator animator;

    TranslateOutListener(BottomContainerBackAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animator.view.setTranslationY(0f);
        animator.updateProgress(0f);
    }
}
