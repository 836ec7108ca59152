package unnamed

/** Creates a service. */
interface ServiceSource {
    fun create(): Any?
}
