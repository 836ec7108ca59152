/*
 * Builds the messages for a saved-state serializer handed another format's decoder or encoder,
 * naming the serial name and that class.
 */
package unnamed

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Messages of the failures raised when a saved-state serializer meets another format. */
object SerializerErrors {
    /**
     * For an anonymous decoder class simpleName is null, which the message shows as null.
     */
    @JvmStatic
    fun decoderNotSupported(serialName: String, decoder: Decoder): String =
        "Cannot deserialize $serialName with ${decoder::class.simpleName}. This serializer can only be used with SavedStateDecoder."

    @JvmStatic
    fun encoderNotSupported(serialName: String, encoder: Encoder): String =
        "Cannot serialize $serialName with ${encoder::class.simpleName}. This serializer can only be used with SavedStateEncoder."
}
