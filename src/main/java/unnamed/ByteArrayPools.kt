package unnamed

/** The shared pool of 8 KiB byte buffers of the stream writers. */
object ByteArrayPools {
    @JvmField
    val shared = ArrayPool { ByteArray(8192) }
}
