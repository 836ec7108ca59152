package unnamed

/**
 * Writes selected bytes of a long as two-byte table entries.
 */
object LongWriter {
  /**
   * Writes bytes of [value], from the most significant one downward, into the given byte array
   * at the given offset. Each byte is written as the two bytes of its entry in [BytePairTable.pairs].
   *
   * @param value the number to write
   * @param bytes the array to write into. Must have enough space to write the
   *     output
   * @param offset the start offset in `bytes` at which to write
   * @param skipped number of most significant bytes to skip
   * @param emitted position, counted from the most significant byte, one past the last byte to write
   */
  fun writeLong(value: Long, bytes: ByteArray, offset: Int, skipped: Int, emitted: Int) {
    var cursor = offset
    val shift = (7 - skipped)
    val stop = (8 - emitted)
    // Writes the bytes numbered skipped to emitted-1, counted from the most significant byte, with
    // two output bytes each. For example, skipped=0 and emitted=8 write all 8 bytes as 16 output
    // bytes. If emitted is at most skipped, nothing is written.
    for (i in shift downTo stop) {
      val shifted = value ushr (i shl 3)
      val index = (shifted and 0xffL).toInt()
      val pad = BytePairTable.pairs[index]
      // The entry's high byte goes first, then its low byte.
      bytes[cursor++] = (pad.toInt() ushr 8).toByte()
      bytes[cursor++] = pad.toByte()
    }
  }
}
