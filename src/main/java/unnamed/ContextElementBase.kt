package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** A coroutine-context element stored under [Key]; subclasses pick themselves out with a polymorphic key. */
abstract class ContextElementBase : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<ContextElementBase>
}
