package unnamed

/** Growable buffer of Float values; [build] copies out the first [position] of them. */
class FloatListBuilder : PrimitiveArrayBuilder<FloatArray>() {
    @JvmField
    var buffer: FloatArray = FloatArray(0)

    override var position: Int = 0

    override fun ensureCapacity(requiredCapacity: Int) {
        if (buffer.size < requiredCapacity) buffer = buffer.copyOf(requiredCapacity.coerceAtLeast(buffer.size * 2))
    }

    override fun build(): FloatArray = buffer.copyOf(position)
}
