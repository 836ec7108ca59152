/*
 * Checks the config message's byte round trips and its rejection of truncated input, the text
 * written by ProfilingInfoWriter, and ProtoMap's content equality and freezing.
 */
package unnamed

import com.google.protobuf.InvalidProtocolBufferException
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProtoPiecesTest {
    /**
     * The parser comes from a default instance and is shared by the tests.
     */
    private val parser = ProtoConfig.newBuilder().build().parserForType

    @Test
    fun configMessagesRoundTrip() {
        val enabled = byteArrayOf(0x08, 1, 0x18, 5)
        val first = parser.parseFrom(enabled)
        // The setters are applied to the built message, and its bytes reflect them.
        val second = ProtoConfig.newBuilder().build().apply {
            setVerified(true)
            setCount(300)
        }
        assertArrayEquals(enabled, first.toByteArray())
        // 300 is above 127, so its varint takes two bytes.
        assertArrayEquals(byteArrayOf(0x10, 1, 0x18, 0xAC.toByte(), 0x02), second.toByteArray())
        // Parsing the bytes back gives an equal message; first differs from it because their
        // fields differ.
        assertEquals(second, parser.parseFrom(second.toByteArray()))
        assertNotEquals(first, second)
    }

    @Test(expected = InvalidProtocolBufferException::class)
    fun truncatedConfigIsRejected() {
        // The input ends after a tag, with no value left to read.
        parser.parseFrom(byteArrayOf(0x18))
    }

    @Test
    fun profilingInfoIsStoredAsText() {
        val root = Files.createTempDirectory("profiling").toFile()
        // Writes under root/tag in text format, with the value nested in settings.
        ProfilingInfoWriter(ProfilingSource(ProfilingStorage(root)), "tag").accept(7)
        val text = root.resolve("tag/profiling-manager-info").readText()
        assertEquals("settings {\n  value: 7\n}", text)
    }

    @Test
    fun mapsCompareBytesByContentAndFreeze() {
        val a = ProtoMap<String, Any>().apply { put("k", byteArrayOf(1, 2)) }
        val b = ProtoMap<String, Any>().apply { putAll(mapOf("k" to byteArrayOf(1, 2))) }
        // Byte array values compare by content, so two separately built arrays make equal maps
        // with equal hashes.
        assertEquals(a, b)
        assertEquals(a.hashCode(), b.hashCode())
        val copy = a.mutableCopy().apply { put("n", 1) }
        assertEquals(2, copy.size)
        a.isMutable = false
        // Each change must throw. A change that returns reaches the AssertionError, which the
        // catch does not swallow. EMPTY_MAP is frozen from the start.
        for (change in listOf<() -> Unit>({ a.put("x", 1) }, { a.remove("k") }, { ProtoMap.EMPTY_MAP.clear() })) {
            try {
                change()
                throw AssertionError("changed a frozen map")
            } catch (expected: UnsupportedOperationException) {
            }
        }
    }
}
