@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.util.Collections
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.sync.Mutex

/**
 * The subscribers of sessions by name. Each name is first added as a dependency, whose lock stays
 * held until its subscriber registers; getRegisteredSubscribers waits for all of them.
 */
class SubscriberRegistry {
    private class Dependency(val lock: Mutex = Mutex(locked = true), var subscriber: Subscriber? = null)

    private val dependencies = Collections.synchronizedMap(LinkedHashMap<Subscriber.Name, Dependency>())

    /** Makes [name] a subscriber that getRegisteredSubscribers waits for. */
    fun addDependency(name: Subscriber.Name) {
        dependencies.getOrPut(name) { Dependency() }
    }

    /** Registers [subscriber] under [name], which must have been added as a dependency; a second one is ignored. */
    fun register(name: Subscriber.Name, subscriber: Subscriber) {
        val dependency = checkNotNull(dependencies[name]) { "Cannot register $name: it is not a dependency" }
        if (dependency.subscriber != null) return
        dependency.subscriber = subscriber
        dependency.lock.unlock()
    }

    /**
     * The suspending getRegisteredSubscribers(): every dependency's subscriber by name, once all have
     * registered. [continuation] is the caller's, or a RegisteredSubscribersContinuation with the
     * sign bit in its label when a lock it waited for resumes it.
     */
    fun getRegisteredSubscribers(continuation: Continuation<Any?>): Any? {
        val frame = if (continuation is RegisteredSubscribersContinuation && continuation.label and Int.MIN_VALUE != 0) {
            continuation.apply { label -= Int.MIN_VALUE }
        } else {
            RegisteredSubscribersContinuation(this, continuation)
        }
        when (frame.label) {
            0 -> {
                frame.dependencies = synchronized(dependencies) { LinkedHashMap(dependencies) }
                frame.subscribers = LinkedHashMap<Subscriber.Name, Subscriber>()
                frame.iterator = frame.dependencies!!.entries.iterator()
            }
            1 -> {
                (frame.result as Result<*>).getOrThrow()
                takeLocked(frame)
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        while (frame.iterator!!.hasNext()) {
            val (name, dependency) = frame.iterator!!.next() as Map.Entry<*, *>
            frame.subscriberName = name as Subscriber.Name
            frame.lock = (dependency as Dependency).lock
            frame.label = 1
            val locked = suspend { dependency.lock.lock() }.startCoroutineUninterceptedOrReturn(frame)
            if (locked === COROUTINE_SUSPENDED) return locked
            takeLocked(frame)
        }
        return frame.subscribers
    }

    /** Notes the subscriber of the dependency whose lock [frame] holds, then lets the lock go. */
    private fun takeLocked(frame: RegisteredSubscribersContinuation) {
        val dependency = frame.dependencies!![frame.subscriberName] as Dependency
        try {
            @Suppress("UNCHECKED_CAST")
            (frame.subscribers as MutableMap<Subscriber.Name, Subscriber>)[frame.subscriberName!!] =
                checkNotNull(dependency.subscriber) { "Subscriber ${frame.subscriberName} has not been registered" }
        } finally {
            (frame.lock as Mutex).unlock()
        }
    }
}
