package unnamed

/** Holds the last result that kj4 computed. */
class lj4 {
    @JvmField
    var b: Boolean = false
}
