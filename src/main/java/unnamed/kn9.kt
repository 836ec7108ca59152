package unnamed

@dr2
@ir2
@y27
class kn9(elementSerializer: yn4<gn9>) : bx6<gn9, hn9, in9>(elementSerializer), yn4<hn9> {

    override fun d(array: hn9): Int {
        return array.a.size
    }

    /**
     * Reads one byte element and stores it at builder.b, then advances builder.b.
     */
    override fun f(decoder: p81, index: Int, builder: in9) {
        val value = decoder.e(b, index).D()
        zw6.c(builder)
        builder.a[builder.b++] = value
    }

    /**
     * The builder starts with the existing bytes and their count.
     */
    override fun g(array: hn9): in9 {
        val bytes = array.a
        val builder = in9()
        builder.a = bytes
        builder.b = bytes.size
        builder.b(10)
        return builder
    }

    override fun j(): hn9 {
        return hn9(ByteArray(0))
    }

    /**
     * Writes the first size bytes in index order.
     */
    override fun k(encoder: r81, array: hn9, size: Int) {
        val bytes = array.a
        for (index in 0 until size) {
            encoder.r(b, index).h(bytes[index])
        }
    }

    companion object {
        @JvmField
        val c = kn9(mn9.a)
    }
}
