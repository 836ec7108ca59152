package unnamed

/** A unique marker value that prints as its name in angle brackets. */
class NamedMarker(@JvmField val symbol: String) {
    override fun toString(): String = "<$symbol>"
}
