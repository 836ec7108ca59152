package unnamed

/** Growable buffer of UInt values kept as their Int bits; [build] copies out the first [position] of them. */
@OptIn(ExperimentalUnsignedTypes::class)
class UIntValuesBuilder : PrimitiveArrayBuilder<UIntArray>() {
    @JvmField
    var buffer: IntArray = IntArray(0)

    override var position: Int = 0

    override fun ensureCapacity(requiredCapacity: Int) {
        if (buffer.size < requiredCapacity) buffer = buffer.copyOf(requiredCapacity.coerceAtLeast(buffer.size * 2))
    }

    override fun build(): UIntArray = buffer.copyOf(position).asUIntArray()
}
