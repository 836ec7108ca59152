package unnamed;

import android.graphics.RectF;

/** A corner size given as a fraction of the shorter side of the bounds. */
public final class RelativeCornerMeasure implements CornerMeasure {
    public final float fraction;

    public RelativeCornerMeasure(float fraction) {
        this.fraction = fraction;
    }

    @Override
    public float resolve(RectF bounds) {
        return fraction * Math.min(bounds.width(), bounds.height());
    }
}
