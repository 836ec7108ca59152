/*
 * A continuation whose context access throws and whose resumption returns the successful result or
 * rethrows the stored failure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

@ExposedApi
internal class DebugContinuation protected constructor() : ContinuationImpl(null) {
  override val context: CoroutineContext
    get() = throw NullPointerException()

  /**
   * The frame's class name is the DebugNames description with "/null" appended.
   */
  override fun getStackTraceElement() =
    StackTraceElement(DebugNames.describe(this)?.plus("/null"), null, null, 0)

  override fun invokeSuspend(result: Result<Any?>): Any? {
    return result.getOrThrow()
  }
}
