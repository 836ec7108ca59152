package unnamed;

/** Interpolation helpers of the back animations. */
public final class AnimationUtils {
    private AnimationUtils() {}

    public static float lerp(float start, float end, float fraction) {
        return start + fraction * (end - start);
    }

    /** Duration for the given back progress: maxDuration at 0, duration at 1. */
    public static int durationFor(float progress, int maxDuration, int duration) {
        return Math.round(lerp(maxDuration, duration, progress));
    }
}
