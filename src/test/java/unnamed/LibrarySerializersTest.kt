/*
 * Runs the library serializers and codecs through the default kotlinx Json instance. It covers
 * primitive and unsigned array serializers, an ordered set, a long written as text, and a writer
 * that turns alternating entries into an object's keys and values. It also covers a stream encoder
 * and a tagged decoder. Most checks compare exact JSON text, so number formatting such as -2.0 for
 * a float is part of what is tested.
 */
package unnamed

import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.listSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** Serializers and JSON codecs of the library pieces, run through kotlinx Json. */
@OptIn(ExperimentalUnsignedTypes::class, kotlinx.serialization.ExperimentalSerializationApi::class)
class LibrarySerializersTest {
    /**
     * The default configuration, whose compact output without spaces the expected strings depend
     * on.
     */
    private val json = Json

    @Test
    fun primitiveArraySerializersRoundTrip() {
        assertEquals("[1.5,-2.0]", json.encodeToString(FloatArraySerializer, floatArrayOf(1.5f, -2f)))
        // Integer literals such as 3 decode into floats, and the delta of 0 demands exact values.
        assertArrayEquals(floatArrayOf(0.5f, 3f, 4f), json.decodeFromString(FloatArraySerializer, "[0.5,3,4]"), 0f)
        // Values up to 11 trillion exceed the Int range, so the round trip shows no narrowing.
        val longs = LongArray(12) { it * 1_000_000_000_000L }
        assertArrayEquals(longs, json.decodeFromString(LongArraySerializer.INSTANCE, json.encodeToString(LongArraySerializer.INSTANCE, longs)))
        // UInt.MAX_VALUE is written as 4294967295, not as the signed -1.
        assertEquals("[4294967295,7]", json.encodeToString(UIntArraySerializer.INSTANCE, uintArrayOf(UInt.MAX_VALUE, 7u)))
        // 255 decodes to the unsigned byte 255.
        assertEquals(listOf(255.toUByte(), 1.toUByte()), json.decodeFromString(UByteArraySerializer.INSTANCE, "[255,1]").toList())
        // A string element inside a float array fails with SerializationException.
        assertThrows(SerializationException::class.java) { json.decodeFromString(FloatArraySerializer, "[1,\"x\"]") }
    }

    @Test
    fun linkedHashSetSerializerKeepsFirstOrderAndDropsRepeats() {
        val serializer = LinkedHashSetSerializer(LongValueSerializer.INSTANCE)
        // [3,1,3] decodes to 3 then 1: the repeat is dropped and first-seen order is kept.
        assertEquals(listOf(3L, 1L), json.decodeFromString(serializer, "[3,1,3]").toList())
        assertEquals("[5,2]", json.encodeToString(serializer, linkedSetOf(5L, 2L)))
    }

    @Test
    fun longAsStringWritesTextAndRejectsNonNumbers() {
        // The number is written as quoted text, sign included.
        assertEquals("\"-12\"", json.encodeToString(LongAsStringSerializer, -12L))
        // Long.MAX_VALUE parses from text without overflow.
        assertEquals(Long.MAX_VALUE, json.decodeFromString(LongAsStringSerializer, "\"9223372036854775807\""))
        // A non-numeric string surfaces as NumberFormatException itself, not wrapped in
        // SerializationException.
        assertThrows(NumberFormatException::class.java) { json.decodeFromString(LongAsStringSerializer, "\"12a\"") }
    }

    @Test
    fun tagMapWriterPairsKeysWithValuesAndRejectsObjectKeys() {
        var built: JsonElement? = null
        // The callback captures the finished element when endEncode runs.
        val writer = TagMapWriter(json, object : kotlin.jvm.functions.Function1<JsonElement, Unit> {
            override fun invoke(p1: JsonElement) { built = p1 }
        })
        // Elements alternate key and value by index, so the strings a and b become keys with 1 and
        // true as their values.
        writer.putElement("0", JsonPrimitive("a"))
        writer.putElement("1", JsonPrimitive(1))
        writer.putElement("2", JsonPrimitive("b"))
        writer.putElement("3", JsonPrimitive(true))
        writer.endEncode()
        assertEquals(JsonObject(mapOf("a" to JsonPrimitive(1), "b" to JsonPrimitive(true))), built)
        // Index 4 is a key position, and an object cannot be a key, so the put throws.
        assertThrows(SerializationException::class.java) { writer.putElement("4", JsonObject(emptyMap())) }
    }

    @Test
    fun streamEncoderWritesJsonToTheFile() {
        val file = java.io.File.createTempFile("p12", ".json")
        // The set is encoded straight into the FileOutputStream, and the file then holds exactly
        // [1,2].
        java.io.FileOutputStream(file).use { writeToStream(json, LinkedHashSetSerializer(LongValueSerializer.INSTANCE), setOf(1L, 2L), it) }
        assertEquals("[1,2]", file.readText())
        file.delete()
    }

    @Test
    fun taggedDecoderWalksElementNamesAndRejectsLists() {
        val descriptor = buildClassSerialDescriptor("Pair") {
            element<String>("first")
            element<Int>("second")
        }
        // Each decodeElementIndex call moves to the next element and exposes its name as key.
        // After the last element it returns -1, the kotlinx decode-done marker.
        val decoder = TaggedDecoder()
        assertEquals(0, decoder.decodeElementIndex(descriptor))
        assertEquals("first", decoder.key)
        assertEquals(1, decoder.decodeElementIndex(descriptor))
        assertEquals("second", decoder.key)
        assertEquals(-1, decoder.decodeElementIndex(descriptor))
        // A list descriptor makes this decoder fail with NullPointerException.
        assertThrows(NullPointerException::class.java) { decoder.decodeElementIndex(listSerialDescriptor(Int.serializer().descriptor)) }
        // asJsonDecoder is refused with IllegalStateException for this decoder.
        assertThrows(IllegalStateException::class.java) { decoder.asJsonDecoder() }
    }
}
