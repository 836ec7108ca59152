/*
 * Static helpers for bytes and integers: comparing ranges of two byte arrays, checking an offset
 * and count against a Long size, reversing the byte order of an Int, and writing bytes and ints as
 * hex through the shared HexDigits.chars table.
 */
package unnamed

@TypeMarker
object ByteArrays {

  /**
   * Returns true if an [array1] array is equal to [array2] array
   * when comparing [byteCount] bytes starting from respective [array1Pos] and [array2Pos].
   */
  @JvmStatic
  fun rangeEquals(
    array1: ByteArray,
    array1Pos: Int,
    array2: ByteArray,
    array2Pos: Int,
    byteCount: Int
  ): Boolean {
    // No bounds check is made beyond plain array indexing, so a range past either array's end
    // throws ArrayIndexOutOfBoundsException, and a byteCount of 0 returns true.
    for (i in 0 until byteCount) {
      if (array1[i + array1Pos] != array2[i + array2Pos]) {
        return false
      }
    }
    return true
  }

  @JvmStatic
  fun Long.checkOffsetAndCount(
    offset: Long,
    byteCount: Long
  ) {
    // `offset or byteCount` is negative if either value is, so one test catches both, and `this -
    // offset < byteCount` avoids overflow in offset + byteCount. For example, size 10, offset 4
    // and count 7 gives 6 < 7, so it throws.
    if (offset or byteCount < 0L || offset > this || this - offset < byteCount) {
      throw ArrayIndexOutOfBoundsException("size=$this offset=$offset byteCount=$byteCount")
    }
  }

  /**
   * The top byte is shifted with ushr so that no sign bits are copied in. For example, 0x12345678
   * becomes 0x78563412.
   */
  @JvmStatic
  fun reverseBytes(i: Int): Int = (i and -0x1000000 ushr 24
      or (i and 0x00ff0000 shr 8)
      or (i and 0x0000ff00 shl 8)
      or (i and 0x000000ff shl 24))

  @JvmStatic
  fun Byte.toHexString(): String {
    // Masking with 0xf keeps each index in 0..15 even for negative bytes: byte -1 gives indices 15
    // and 15, and the result always has two characters.
    val digits = HexDigits.chars
    val result = charArrayOf(
      digits[this.toInt() shr 4 and 0xf],
      digits[this.toInt() and 0xf]
    )
    return String(result)
  }

  @JvmStatic
  fun Int.toHexString(): String {
    // Without this check, the leading-zero loop below would strip all eight characters and return
    // an empty string.
    if (this == 0) {
      return "0"
    }
    val digits = HexDigits.chars
    val result = charArrayOf(
      digits[this shr 28 and 0xf],
      digits[this shr 24 and 0xf],
      digits[this shr 20 and 0xf],
      digits[this shr 16 and 0xf],
      digits[this shr 12 and 0xf],
      digits[this shr 8 and 0xf],
      digits[this shr 4 and 0xf],
      digits[this and 0xf]
    )
    // Skip leading zeros.
    var i = 0
    // For example, 0x1A leaves six leading zero positions, so i ends at 6 and the last two
    // characters are returned. Negative values have a nonzero top nibble, so all eight are kept.
    while (i < 8 && result[i] == '0') {
      i++
    }
    return result.concatToString(i, 8)
  }
}
