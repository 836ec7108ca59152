package unnamed

@ExposedApi
object FloatArraySerializer : ArraySerializer<Float, FloatArray, FloatListBuilder>(FloatElementSerializer), ValueSerializer<FloatArray> {

    override fun sizeOf(collection: FloatArray) = collection.size

    override fun readInto(decoder: ElementDecoder, index: Int, builder: FloatListBuilder) = with(builder) {
        val value = decoder.decodeFloat(elementDesc, index)
        // Grows the buffer before writing so that position stays within it.
        ensureRoomForOne(this)
        buffer[position++] = value
    }

    /**
     * Starts from the given array as the buffer, with position at its end, and ensures a capacity
     * of at least 10.
     */
    override fun builderFrom(collection: FloatArray) = FloatListBuilder().apply {
        buffer = collection
        position = collection.size
        ensureCapacity(10)
    }

    override fun emptyArray() = FloatArray(0)

    override fun writeArray(encoder: ElementEncoder, array: FloatArray, size: Int) {
        for (i in 0 until size) encoder.encodeFloat(elementDesc, i, array[i])
    }
}
