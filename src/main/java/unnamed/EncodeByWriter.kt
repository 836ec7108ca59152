/*
 * Serializes value as JSON into output through a streaming encoder assembled directly, starting in
 * object mode with a new composer over the writer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "OPT_IN_USAGE_ERROR")

package unnamed

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.internal.Composer
import kotlinx.serialization.json.internal.InternalJsonWriter
import kotlinx.serialization.json.internal.StreamingJsonEncoder
import kotlinx.serialization.json.internal.WriteMode

fun encodeByWriter(
	json: Json,
	output: InternalJsonWriter,
	serializer: kotlinx.serialization.SerializationStrategy<Any?>,
	value: Any?
) {
	// WriteMode is looked up by name, so "OBJ" must remain an entry's name, or enumValueOf throws
	// IllegalArgumentException.
	val mode = enumValueOf<WriteMode>("OBJ")
	// One nullable slot per WriteMode entry; all slots start empty.
	val encoders = arrayOfNulls<JsonEncoder>(enumValues<WriteMode>().size)
	val composer = Composer(output)
	StreamingJsonEncoder(composer, json, mode, encoders).encodeSerializableValue(serializer, value)
}
