package unnamed

/**
 * An [ArrayCodec] for [FloatArray].
 */
internal class FloatArrayCodec : ArrayCodec<FloatArray>()
