package unnamed

/** Text of a value for toString. */
object ToStringHelper {
    @JvmStatic
    fun format(value: Any?): String = value.toString()
}
