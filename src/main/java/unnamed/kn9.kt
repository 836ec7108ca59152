package unnamed

import kotlinx.serialization.KSerializer as yn4
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder as p81
import kotlinx.serialization.encoding.CompositeEncoder as r81
import kotlin.UByte as gn9
import kotlin.UByteArray as hn9

@OptIn(ExperimentalUnsignedTypes::class)
@dr2
@ir2
@y27
class kn9(elementSerializer: yn4<gn9>) : PrimitiveArraySerializerBase<gn9, hn9, in9>(elementSerializer), ValueSerializer<hn9> {

    override fun collectionSize(value: hn9): Int {
        return value.size
    }

    /**
     * Reads one byte element and stores it at builder.b, then advances builder.b.
     */
    override fun readElement(decoder: p81, index: Int, builder: in9) {
        val value = decoder.decodeInlineElement(arrayDescriptor, index).decodeByte()
        ArrayBuilderSupport.ensureDefaultCapacity(builder)
        builder.a[builder.b++] = value
    }

    /**
     * The builder starts with the existing bytes and their count.
     */
    override fun hn9.toBuilder(): in9 {
        val bytes = asByteArray()
        val builder = in9()
        builder.a = bytes
        builder.b = bytes.size
        builder.ensureCapacity(10)
        return builder
    }

    override fun empty(): hn9 {
        return hn9(0)
    }

    /**
     * Writes the first size bytes in index order.
     */
    override fun writeContent(encoder: r81, content: hn9, size: Int) {
        val bytes = content.asByteArray()
        for (index in 0 until size) {
            encoder.encodeInlineElement(arrayDescriptor, index).encodeByte(bytes[index])
        }
    }

    companion object {
        @JvmField
        val c = kn9(gn9.serializer())
    }
}
