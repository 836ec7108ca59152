package unnamed

/** Makes the token that tells one process instance from another. */
fun interface TokenGenerator {
    fun tokenOf(): String
}
