package unnamed

/** A codec of arrays [A]; PrimitiveArraySerializerBase is the one that reads and writes them. */
abstract class ArrayCodec<A>
