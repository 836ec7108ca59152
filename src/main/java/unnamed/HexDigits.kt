package unnamed

/** Lower-case hexadecimal digits, indexed by their value. */
object HexDigits {
    @JvmField
    val chars: CharArray = "0123456789abcdef".toCharArray()
}
