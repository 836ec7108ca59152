package unnamed

/** Resolves a created service to the instance that callers use. */
class ServiceResolver private constructor(private val service: Any?) {
    fun resolve(): Any? = service

    companion object {
        @JvmStatic
        fun wrap(service: Any?): ServiceResolver = ServiceResolver(service)
    }
}
