package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/** The thread states saved while a context's ThreadContextElements are installed (ContextReducer case 1). */
class Accumulator(@JvmField val context: CoroutineContext, count: Int) {
    @JvmField val values = arrayOfNulls<Any?>(count)
    @JvmField val items = arrayOfNulls<ThreadContextElement<Any?>>(count)
    @JvmField var size = 0
}
