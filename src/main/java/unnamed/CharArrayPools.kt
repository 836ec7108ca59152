package unnamed

/** The shared pool of 128-char buffers of the stream writers. */
object CharArrayPools {
    @JvmField
    val shared = ArrayPool { CharArray(128) }
}
