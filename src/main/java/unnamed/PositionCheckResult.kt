package unnamed

/** Holds the last result that PositionCheckReference computed. */
class PositionCheckResult {
    @JvmField
    var value: Boolean = false
}
