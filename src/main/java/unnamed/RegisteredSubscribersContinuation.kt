/*
 * Carries the suspended state of SubscriberRegistry.getRegisteredSubscribers across resumptions.
 * The subscriber and dependency maps, the iterator, the current subscriber name and a lock are
 * kept in fields, and label marks the resume point. On resumption, invokeSuspend saves the result,
 * flags label and re-enters the registry method with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class RegisteredSubscribersContinuation(
    @JvmField val registry: SubscriberRegistry,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    @JvmField
    var subscribers: Map<*, *>? = null

    @JvmField
    var iterator: Iterator<*>? = null

    @JvmField
    var subscriberName: Subscriber.Name? = null

    @JvmField
    var dependencies: Map<*, *>? = null

    @JvmField
    var lock: Any? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit marks a resumed call.
        label = label or Int.MIN_VALUE
        return registry.getRegisteredSubscribers(this)
    }
}
