package unnamed

/** Growable buffer of Long values; [build] copies out the first [position] of them. */
class LongArrayBuilder : PrimitiveArrayBuilder<LongArray>() {
    @JvmField
    var buffer: LongArray = LongArray(0)

    override var position: Int = 0

    override fun ensureCapacity(requiredCapacity: Int) {
        if (buffer.size < requiredCapacity) buffer = buffer.copyOf(requiredCapacity.coerceAtLeast(buffer.size * 2))
    }

    override fun build(): LongArray = buffer.copyOf(position)
}
