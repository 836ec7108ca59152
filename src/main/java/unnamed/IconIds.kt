/*
 * Fixed array of three ints exposed as a static Java field.
 */
package unnamed

object IconIds {
    @JvmField
    val ids = intArrayOf(
            13,
            15,
            14
    )
}
