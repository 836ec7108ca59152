package unnamed

/** For each byte value 0..255, its two lowercase hex digits as one Int: high digit in bits 8-15, low in bits 0-7. */
object BytePairTable {
    @JvmField
    val pairs: IntArray = IntArray(256) { value ->
        val digits = "0123456789abcdef"
        (digits[value ushr 4].code shl 8) or digits[value and 0xf].code
    }
}
