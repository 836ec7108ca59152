package unnamed

/** Carries an exchange over a connection's [socket]. */
interface StreamCodec {
    fun socket(): DuplexSocket

    /** Stops the exchange, closing its connection. */
    fun cancel()
}
