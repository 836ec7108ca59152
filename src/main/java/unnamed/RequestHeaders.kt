package unnamed

/** Headers sent with an image request, by name. */
class RequestHeaders(@JvmField val values: Map<String, List<String>>) {
    companion object {
        @JvmField
        val EMPTY = RequestHeaders(emptyMap())
    }
}
