/*
 * Gives each Android platform type a serializer whose serialize and deserialize never return,
 * because every call ends in an exception. A StateEncoder or TaggedDecoder gets a
 * SerializationException, and any other encoder or decoder gets an IllegalArgumentException whose
 * text comes from SerializerErrors. The objects at the end differ only in the serial name they
 * pass in.
 */
package unnamed

import android.os.IBinder
import android.os.Parcelable
import java.io.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer of an Android platform type that only the saved-state formats carry: any other
 * format is refused with an IllegalArgumentException naming [serialName], as
 * SparseArrayParcelableSerializer does.
 */
open class SavedStateOnlySerializer<T>(serialName: String) : ValueSerializer<T> {
    /**
     * The name passed in becomes a class descriptor with no elements, and the exception messages
     * read it back through descriptor.serialName.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(serialName)

    override fun serialize(encoder: Encoder, value: T) {
        if (encoder is StateEncoder) {
            throw SerializationException("${descriptor.serialName} is written by the saved-state encoder itself")
        }
        throw IllegalArgumentException(SerializerErrors.encoderNotSupported(descriptor.serialName, encoder))
    }

    override fun deserialize(decoder: Decoder): T {
        // The message puts decoder.key next to the type name, so the failing entry can be told
        // apart from others.
        if (decoder is TaggedDecoder) {
            // TaggedDecoder walks element names only and holds no saved values to read.
            throw SerializationException("No saved value of ${descriptor.serialName} under key ${decoder.key}")
        }
        throw IllegalArgumentException(SerializerErrors.decoderNotSupported(descriptor.serialName, decoder))
    }
}

/**
 * These names lack the out-variance of the polymorphic descriptors in PlatformDescriptors, so the
 * two sets carry different serial names.
 */
object CharSequenceSerializer : SavedStateOnlySerializer<CharSequence>("java.lang.CharSequence")

object ParcelableSerializer : SavedStateOnlySerializer<Parcelable>("android.os.Parcelable")

object JavaSerializableSerializer : SavedStateOnlySerializer<Serializable>("java.io.Serializable")

object IBinderSerializer : SavedStateOnlySerializer<IBinder>("android.os.IBinder")

object CharSequenceArraySerializer : SavedStateOnlySerializer<Array<CharSequence>>("kotlin.Array<java.lang.CharSequence>")

object CharSequenceListSerializer : SavedStateOnlySerializer<List<CharSequence>>("kotlin.collections.List<java.lang.CharSequence>")

object ParcelableArraySerializer : SavedStateOnlySerializer<Array<Parcelable>>("kotlin.Array<android.os.Parcelable>")

object ParcelableListSerializer : SavedStateOnlySerializer<List<Parcelable>>("kotlin.collections.List<android.os.Parcelable>")
