package unnamed

/** One dimension of a size. */
sealed interface Extent {
    /** A fixed number of pixels. */
    data class Fixed(val px: Int) : Extent

    /** No size given: the source's own. */
    data object Undefined : Extent
}
