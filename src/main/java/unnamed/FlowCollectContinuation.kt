package unnamed

import kotlin.coroutines.Continuation

/** Continuation used while collecting [owner]. */
class FlowCollectContinuation(
  @JvmField val owner: PlaceholderFlow,
  completion: Continuation<Any?>?
) : ContinuationBase(completion) {
  @JvmField
  var result: Any? = null

  @JvmField
  var stateBits = 0

  override fun invokeSuspend(result: Any?): Any? {
    this.result = result
    // Sets the sign bit in stateBits before collect is entered again with this continuation.
    stateBits = stateBits or Int.MIN_VALUE
    owner.collect(null, this)
    throw NullPointerException()
  }
}
