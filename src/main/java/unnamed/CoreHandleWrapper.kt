package unnamed

/** Wraps a [CoreHandle] and hands it out. */
open class CoreHandleWrapper(private val handle: CoreHandle) {
    fun getCoreHandle(): CoreHandle = handle
}
