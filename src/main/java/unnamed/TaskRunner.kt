@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "OPT_IN_USAGE_ERROR")

package unnamed

import kotlinx.serialization.json.Json as JsonFormat
import kotlinx.serialization.json.JsonEncoder as ModeEncoder
import kotlinx.serialization.json.internal.Composer as OutputComposer
import kotlinx.serialization.json.internal.InternalJsonWriter as JsonOutput
import kotlinx.serialization.json.internal.StreamingJsonEncoder as StreamingEncoder
import kotlinx.serialization.json.internal.WriteMode as EncodeMode

fun run(
	json: JsonFormat,
	output: JsonOutput,
	serializer: kotlinx.serialization.SerializationStrategy<Any?>,
	value: Any?
) {
	val mode = enumValueOf<EncodeMode>("OBJ")
	// One nullable slot per EncodeMode entry; all slots start empty.
	val encoders = arrayOfNulls<ModeEncoder>(enumValues<EncodeMode>().size)
	val composer = OutputComposer(output)
	StreamingEncoder(composer, json, mode, encoders).encodeSerializableValue(serializer, value)
}
