package unnamed

/** A parsed backend reply (ContextReducer cases 13–18): the value, or a [Failure] holding why. */
class Outcome<T>(val value: Any?) {
    class Failure(val exception: Throwable)

    val isSuccess: Boolean get() = value !is Failure
}

object ApiResponses {
    object Errors {
        /** The message for a status a reply parser doesn't expect, e.g. 503 gives "Server returned an error: 503". */
        @JvmStatic fun messageFor(code: Int): String = when (code) {
            401 -> "Not registered yet, try again later"
            else -> "Server returned an error: $code"
        }
    }

    private val TOKEN = Regex("[A-Za-z0-9_-]{16,}")

    /** A session token: 16 or more letters, digits, '-' or '_'. */
    @JvmStatic fun tokenPattern(): Regex = TOKEN
}
