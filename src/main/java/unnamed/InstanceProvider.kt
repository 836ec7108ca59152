package unnamed

/** Provides an instance. */
interface InstanceProvider {
    fun get(): Any?
}
