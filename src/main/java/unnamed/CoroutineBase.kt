package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.InternalCoroutinesApi

/** A coroutine that is also a job in [context]; a child of its parent job, started [active] or not. */
@OptIn(InternalCoroutinesApi::class)
abstract class CoroutineBase<T>(context: CoroutineContext, active: Boolean) :
    AbstractCoroutine<T>(context, true, active)
