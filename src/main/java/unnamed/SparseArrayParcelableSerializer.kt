/*
 * Serializer for a SparseArray of Parcelables that accepts only particular encoder and decoder
 * types. Any other type fails with IllegalArgumentException, with a message that names the
 * descriptor's serial name.
 */
package unnamed

import android.os.Parcelable
import android.util.SparseArray
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object SparseArrayParcelableSerializer : ValueSerializer<SparseArray<Parcelable>> {
    /**
     * Class descriptor with a serial name and no elements declared.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("android.util.SparseArray<android.os.Parcelable>")

    fun decode(decoder: Decoder): SparseArray<Parcelable> {
        if (decoder is TaggedDecoder) {
            throw NullPointerException()
        }
        // Decoders other than TaggedDecoder are rejected here.
        throw IllegalArgumentException(SerializerErrors.decoderNotSupported(descriptor.serialName, decoder))
    }

    override fun serialize(encoder: Encoder, value: SparseArray<Parcelable>) {
        if (encoder is StateEncoder) {
            encoder.state
            throw NullPointerException()
        }
        // Encoders other than StateEncoder are rejected here.
        throw IllegalArgumentException(SerializerErrors.encoderNotSupported(descriptor.serialName, encoder))
    }

    override fun deserialize(decoder: Decoder): SparseArray<Parcelable> {
        decode(decoder)
        throw NullPointerException()
    }
}
