package unnamed

/** Growable buffer of UByte values kept as bytes: [buffer] is the buffer, [count] the count written. */
@OptIn(ExperimentalUnsignedTypes::class)
class UByteArrayBuilder : PrimitiveArrayBuilder<UByteArray>() {
    @JvmField
    var buffer: ByteArray = ByteArray(0)

    @JvmField
    var count: Int = 0

    override var position: Int
        get() = count
        set(value) {
            count = value
        }

    override fun ensureCapacity(requiredCapacity: Int) {
        if (buffer.size < requiredCapacity) buffer = buffer.copyOf(requiredCapacity.coerceAtLeast(buffer.size * 2))
    }

    override fun build(): UByteArray = buffer.copyOf(count).asUByteArray()
}
