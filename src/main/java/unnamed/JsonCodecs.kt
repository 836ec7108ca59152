package unnamed

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

/** Interprets this [Decoder] as a [JsonDecoder] and otherwise fails with an [IllegalStateException]. */
fun Decoder.asJsonDecoder(): JsonDecoder = this as? JsonDecoder
    ?: error("This serializer can be used only with Json format." +
            "Expected Decoder to be JsonDecoder, got ${this::class}")

/** Interprets this [Encoder] as a [JsonEncoder] and otherwise fails with an [IllegalStateException]. */
fun Encoder.asJsonEncoder(): JsonEncoder = this as? JsonEncoder
    ?: error("This serializer can be used only with Json format." +
            "Expected Encoder to be JsonEncoder, got ${this::class}")
