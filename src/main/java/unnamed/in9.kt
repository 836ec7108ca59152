package unnamed

/** Growable buffer of UByte values kept as bytes: [a] is the buffer, [b] the count written. */
@OptIn(ExperimentalUnsignedTypes::class)
class in9 : PrimitiveArrayBuilder<UByteArray>() {
    @JvmField
    var a: ByteArray = ByteArray(0)

    @JvmField
    var b: Int = 0

    override var position: Int
        get() = b
        set(value) {
            b = value
        }

    override fun ensureCapacity(requiredCapacity: Int) {
        if (a.size < requiredCapacity) a = a.copyOf(requiredCapacity.coerceAtLeast(a.size * 2))
    }

    override fun build(): UByteArray = a.copyOf(b).asUByteArray()
}
