package unnamed

/**
 * U0 and close always throw NullPointerException. timeout returns null.
 */
class ko6 : lj8 {
    override fun U0(sink: kd0, byteCount: Long): Long {
        throw NullPointerException()
    }

    override fun close() {
        throw NullPointerException()
    }

    override fun timeout(): c99? {
        return null
    }
}
