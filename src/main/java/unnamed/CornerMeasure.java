package unnamed;

import android.graphics.RectF;

/** A corner size, resolved to pixels against the bounds of the shape it rounds. */
public interface CornerMeasure {
    float resolve(RectF bounds);
}
