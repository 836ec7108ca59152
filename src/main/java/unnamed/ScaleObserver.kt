package unnamed

/** Observes the scale gestures that a [ScaleGestureHelper] detects. */
interface ScaleObserver
