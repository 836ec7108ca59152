/*
 * Tracks pinch spans and derives a scale factor from them, with state showing whether a scale is
 * under way. The span and focus fields are public work variables, and nothing in this class writes
 * them.
 */
package unnamed

import android.content.Context
import android.view.GestureDetector
import android.view.ViewConfiguration
import kotlin.math.abs

/** Detects one and two-finger scaling gestures. */
class ScaleGestureHelper(context: Context?, private val listener: ScaleObserver) {

    abstract class ScaleState {
        class IdleState : ScaleState()

        class ActiveState : ScaleState()

        class EndedState : ScaleState()
    }

    // FSM; 0 means no scale gesture in progress
    var state: Int = 0

    class ScaleInfo

    interface Callback

    private val gestureDetector: GestureDetector = GestureDetector(context, GestureListener(this))

    private val isScalable = true

    private val isDoubleTapEnabled = true

    // Work variables
    var previousSpan: Float = 0f
    var initialSpan: Float = 0f
    var currentSpan: Float = 0f
    var isSpanDecreasing: Boolean = false
    var focusX: Float = 0f
    var focusY: Float = 0f

    /**
     * Twice the platform touch slop; while scaling, a starting span at or below it yields a
     * neutral factor of 1.
     */
    private val touchSlop: Int = 2 * ViewConfiguration.get(context).scaledTouchSlop
    var isFlinging: Boolean = false

    /** Returns `true` if a scale gesture is in progress.  */
    fun isScaling(): Boolean {
        return state != 0
    }

    /**
     * While scaling, the factor moves half the relative span change away from 1. With initial 100
     * and current 150 it gives 1.25, or 0.75 if isSpanDecreasing is set. Otherwise it is the plain
     * ratio, 1.5, or 1 when initialSpan is not positive.
     */
    fun computeScaleFactor(): Float {
        if (isScaling()) {
            val spreading =
                ((isSpanDecreasing && currentSpan < initialSpan) ||
                    (!isSpanDecreasing && currentSpan > initialSpan))
            val spanDiff = abs(1 - (currentSpan / initialSpan)) * 0.5f

            return if ((initialSpan <= touchSlop)) 1.0f
            else if (spreading) (1.0f + spanDiff) else (1.0f - spanDiff)
        }
        return if ((initialSpan > 0)) (currentSpan / initialSpan)
        else 1.0f
    }
}
