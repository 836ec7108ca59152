/*
 * Exercises small value and byte helpers: UnsignedLong printing and ordering, LongWriter's hex
 * output, stream copying, array-to-text with a self reference, and empty default ranges.
 */
package unnamed

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** Number, string and byte utilities of the library pieces. */
class NumberStringBytesTest {

    @Test
    fun unsignedLongPrintsAndComparesAsUnsigned() {
        // -1L has all 64 bits set, so as unsigned it prints 2^64 - 1 and sorts above 1.
        assertEquals("18446744073709551615", UnsignedLong(-1L).toString())
        assertEquals("9223372036854775808", UnsignedLong(Long.MIN_VALUE).toString())
        assertEquals("42", UnsignedLong(42L).toString())
        assertTrue(UnsignedLong(-1L) > UnsignedLong(1L))
        assertEquals(UnsignedLong(7L), UnsignedLong(7L))
    }

    @Test
    fun longWriterWritesTheChosenBytesAsHexPairs() {
        val bytes = ByteArray(16)
        // All eight bytes give sixteen characters, most significant byte first.
        LongWriter.writeLong(0x0123456789abcdefL, bytes, 0, 0, 8)
        assertEquals("0123456789abcdef", String(bytes, Charsets.US_ASCII))
        val part = ByteArray(6) { '-'.code.toByte() }
        // Writes bytes 5 and 6 of the value (ab and cd) as four characters from index 1, leaving a
        // dash at each end.
        LongWriter.writeLong(0x0123456789abcdefL, part, 1, 5, 7)
        assertEquals("-abcd-", String(part, Charsets.US_ASCII))
        // Two bytes need four characters, more than the three-byte array holds.
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { LongWriter.writeLong(1L, ByteArray(3), 0, 0, 2) }
    }

    @Test
    fun streamHelpersCopyEveryByte() {
        val data = ByteArray(20_000) { it.toByte() }
        val out = ByteArrayOutputStream()
        // copy returns the number of bytes it moved.
        assertEquals(20_000L, copy(ByteArrayInputStream(data), out))
        assertArrayEquals(data, out.toByteArray())
        assertArrayEquals(byteArrayOf(1, 2), readAllBytes(ByteArrayInputStream(byteArrayOf(1, 2))))
    }

    @Test
    fun arrayTextAndEmptyCharProgression() {
        val list = ArrayList<Any?>()
        // Prints the elements at indices 1 and 2; the element that is the passed collection itself
        // shows as a placeholder instead of its contents.
        assertEquals("[b, (this Collection)]", arrayOf<Any?>("a", "b", list).collectionToString(1, 2, list))
        assertTrue(CharProgression().isEmpty())
        assertFalse(CharProgression().iterator().hasNext())
    }

    @Test
    fun zeroWidthRangeHoldsOnlyZero() {
        // A default ZeroWidthFloatRange has both ends at 0.
        val range = ZeroWidthFloatRange()
        assertTrue(0f in range)
        assertFalse(0.1f in range)
        assertEquals("0.0..0.0", range.toString())
    }
}
