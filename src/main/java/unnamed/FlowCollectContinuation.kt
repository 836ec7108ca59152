/*
 * A continuation that, each time it is resumed, stores the resume result, sets a flag bit, and
 * re-enters the owner's collect with itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation used while collecting [owner]. */
internal class FlowCollectContinuation(
  @JvmField val owner: PlaceholderFlow,
  completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
  /**
   * The last Result passed to invokeSuspend.
   */
  @JvmField
  var result: Any? = null

  @JvmField
  var stateBits = 0

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // Sets the sign bit to mark the resumption before collect is called again with this
    // continuation.
    stateBits = stateBits or Int.MIN_VALUE
    @Suppress("UNCHECKED_CAST")
    (owner::collect as (Any?, Continuation<Any?>) -> Any?)(null, this)
    throw NullPointerException()
  }
}
