/*
 * A flow collector whose emit throws NullPointerException for every value it receives.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal class ThrowingCollector<T> : FlowCollector<T> {
  override suspend fun emit(value: T) {
    throw NullPointerException()
  }
}
