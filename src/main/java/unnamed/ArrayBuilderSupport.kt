package unnamed

/** Helpers of the primitive-array builders. */
object ArrayBuilderSupport {
    /** Makes room for one more element. */
    @JvmStatic
    fun ensureDefaultCapacity(builder: PrimitiveArrayBuilder<*>) = builder.ensureCapacity()
}
