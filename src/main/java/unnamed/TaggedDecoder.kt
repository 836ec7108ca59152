/*
 * A kotlinx.serialization decoder that can only step through the named elements of class-like
 * structures, recording each element's name in key and its position in index. Because
 * beginStructure hands back this same object, a nested structure continues on the one shared
 * cursor. decodeSerializableValue sends platform and common descriptors to throws and passes any
 * other descriptor to the deserializer with this decoder. Every primitive read, the null mark,
 * enums and the module getter throw, so any deserializer that reads a primitive value fails.
 */
package unnamed

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.modules.SerializersModule
import unnamed.SparseArrayParcelableSerializer as SparseParcelableArraySerializer

/**
 * Supports only walking a structure's named elements; the primitive reads and the enum, null-mark
 * and module lookups all throw.
 */
class TaggedDecoder : AbstractDecoder() {

    /**
     * Name of the element that decodeElementIndex returned last; beginStructure reads it to decide
     * whether a nested structure may open.
     */
    @JvmField
    var key: String? = null

    /**
     * Index of the next element to hand out; it starts at 0 and nothing in this class lowers it,
     * so one instance walks its elements a single time.
     */
    @JvmField
    var index: Int = 0

    override fun decodeEnum(enumDescriptor: SerialDescriptor): Int {
        throw NullPointerException()
    }

    override fun decodeNotNullMark(): Boolean {
        throw NullPointerException()
    }

    override fun decodeByte(): Byte {
        throw NullPointerException()
    }

    /**
     * Even reading the module throws, so no contextual or polymorphic lookup can go through this
     * decoder.
     */
    override val serializersModule: SerializersModule
        get() = throw NullPointerException()

    /**
     * Throws unless key equals ""; key starts null, so a call before any element has been read
     * throws.
     */
    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder {
        // key changes only in decodeElementIndex, so a nested structure opens only when the
        // element just returned was named ""; any other name throws.
        if (key != "") {
            throw NullPointerException()
        }
        // Returning this rather than a child decoder makes the nested structure keep reading from
        // the same index and key.
        return this
    }

    override fun decodeInt(): Int {
        throw NullPointerException()
    }

    override fun decodeLong(): Long {
        throw NullPointerException()
    }

    override fun decodeShort(): Short {
        throw NullPointerException()
    }

    override fun decodeFloat(): Float {
        throw NullPointerException()
    }

    override fun decodeDouble(): Double {
        throw NullPointerException()
    }

    override fun decodeBoolean(): Boolean {
        throw NullPointerException()
    }

    override fun decodeChar(): Char {
        throw NullPointerException()
    }

    /**
     * Walks elements in declaration order, storing each name in key before returning its index;
     * returns -1 once every element is consumed.
     */
    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        // Lists and maps have no fixed element names, so they are rejected.
        if (descriptor.kind == StructureKind.LIST || descriptor.kind == StructureKind.MAP) {
            throw NullPointerException()
        }
        val size = descriptor.elementsCount
        // Example: for required elements a and b, the calls return 0 with key a, then 1 with key
        // b, then -1 on this and every later call, since index stays at 2.
        val current = index
        if (current < size) {
            val name = descriptor.getElementName(current)
            // index still equals current here; optional elements throw rather than being skipped.
            if (descriptor.isElementOptional(index)) {
                throw NullPointerException()
            }
            key = name
            // Post-increment: returns the current position and advances the cursor for the next
            // call.
            return index++
        }
        // -1 is CompositeDecoder.DECODE_DONE, which tells the caller the structure has no more
        // elements.
        return -1
    }

    /**
     * Platform and common descriptors are matched first, and every such match throws.
     */
    override fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T {
        // Each platform branch passes this decoder to the matching serializer and throws
        // afterwards even when that call returns, so none of these types yields a value.
        val descriptor = deserializer.descriptor
        if (descriptor == PlatformDescriptors.charSequenceDescriptor) {
            CharSequenceSerializer.deserialize(this)
            throw NullPointerException()
        }
        if (descriptor == PlatformDescriptors.parcelableDescriptor) {
            ParcelableSerializer.deserialize(this)
            throw NullPointerException()
        }
        if (descriptor == PlatformDescriptors.javaSerializableDescriptor) {
            JavaSerializableSerializer.deserialize(this)
            throw NullPointerException()
        }
        if (descriptor == PlatformDescriptors.iBinderDescriptor) {
            IBinderSerializer.deserialize(this)
            throw NullPointerException()
        }
        // The array and list forms accept both the plain and the polymorphic descriptor in one
        // check.
        if (descriptor == PlatformDescriptors.charSequenceArrayDescriptor ||
            descriptor == PlatformDescriptors.polymorphicCharSequenceArrayDescriptor
        ) {
            CharSequenceArraySerializer.deserialize(this)
            throw NullPointerException()
        }
        if (descriptor == PlatformDescriptors.charSequenceListDescriptor ||
            descriptor == PlatformDescriptors.polymorphicCharSequenceListDescriptor
        ) {
            CharSequenceListSerializer.deserialize(this)
            throw NullPointerException()
        }
        if (descriptor == PlatformDescriptors.parcelableArrayDescriptor) {
            ParcelableArraySerializer.deserialize(this)
            throw NullPointerException()
        }
        // The polymorphic parcelable array is checked on its own but handled exactly like the
        // plain one above.
        if (descriptor == PlatformDescriptors.polymorphicParcelableArrayDescriptor) {
            ParcelableArraySerializer.deserialize(this)
            throw NullPointerException()
        }
        if (descriptor == PlatformDescriptors.parcelableListDescriptor ||
            descriptor == PlatformDescriptors.polymorphicParcelableListDescriptor
        ) {
            ParcelableListSerializer.deserialize(this)
            throw NullPointerException()
        }
        if (descriptor == PlatformDescriptors.sparseParcelableArrayDescriptor ||
            descriptor == PlatformDescriptors.polymorphicSparseParcelableArrayDescriptor ||
            descriptor == PlatformDescriptors.nullablePolymorphicSparseParcelableArrayDescriptor
        ) {
            SparseParcelableArraySerializer.deserialize(this)
            throw NullPointerException()
        }
        // The descriptor is read again here; the common list and array descriptors throw without
        // calling any serializer.
        val commonDescriptor = deserializer.descriptor
        if (commonDescriptor == CommonDescriptors.intListDescriptor) {
            throw NullPointerException()
        }
        if (commonDescriptor == CommonDescriptors.stringListDescriptor) {
            throw NullPointerException()
        }
        if (commonDescriptor == CommonDescriptors.booleanArrayDescriptor) {
            throw NullPointerException()
        }
        if (commonDescriptor == CommonDescriptors.charArrayDescriptor) {
            throw NullPointerException()
        }
        if (commonDescriptor == CommonDescriptors.doubleArrayDescriptor) {
            throw NullPointerException()
        }
        if (commonDescriptor == CommonDescriptors.floatArrayDescriptor) {
            throw NullPointerException()
        }
        if (commonDescriptor == CommonDescriptors.intArrayDescriptor) {
            throw NullPointerException()
        }
        if (commonDescriptor == CommonDescriptors.longArrayDescriptor) {
            throw NullPointerException()
        }
        if (commonDescriptor == CommonDescriptors.stringArrayDescriptor) {
            throw NullPointerException()
        }
        // Reached only when the descriptor matched none of the checks above.
        return deserializer.deserialize(this)
    }

    /**
     * Strings throw too, so even an element of type String cannot be read.
     */
    override fun decodeString(): String {
        throw NullPointerException()
    }
}
