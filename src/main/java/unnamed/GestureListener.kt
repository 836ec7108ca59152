package unnamed

import android.view.GestureDetector

/** The gesture listener of a [ScaleGestureHelper]'s detector. */
class GestureListener(@JvmField val helper: ScaleGestureHelper) : GestureDetector.SimpleOnGestureListener()
