package unnamed

/** Shared empty arrays. */
object EmptyArrays {
    @JvmField
    val emptyObjects: Array<Any?> = arrayOf()
}
