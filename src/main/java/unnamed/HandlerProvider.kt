package unnamed

import kotlinx.coroutines.channels.SendChannel

/** The channel a select clause works on and its three handlers. */
interface HandlerProvider<Q> {
    val key: SendChannel<*>
    val onSuccess: Function3<Any?, Any?, Any?, Any?>
    val onCancel: Function3<Any?, Any?, Any?, Any?>
    val onFailure: Function3<Any?, Any?, Any?, Any?>
}
