package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** A coroutine context that holds no elements. */
abstract class EmptyCoroutineContextBase : CoroutineContext by EmptyCoroutineContext {
    override fun toString(): String = "EmptyCoroutineContext"
}
