package unnamed

fun run(
	json: JsonFormat,
	output: JsonOutput,
	serializer: EncodingStrategy,
	value: Any?
) {
	val mode = EncodeMode.OBJ
	// One nullable slot per EncodeMode entry; all slots start empty.
	val encoders = arrayOfNulls<ModeEncoder>(EncodeMode.entries.size)
	val composer = OutputComposer(output)
	StreamingEncoder(composer, json, mode, encoders).encodeValue(serializer, value)
}
