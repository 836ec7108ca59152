package unnamed

/** A value read from [source]; subclasses say how long it lasts. */
abstract class ValueSource(@JvmField val source: Any?, @JvmField val flag: Boolean) {
    abstract val duration: Long
}
