package unnamed

import kotlinx.coroutines.flow.FlowCollector as ValueCollector

internal class ThrowingCollector<T> : ValueCollector<T> {
  /**
   * emit never completes normally; every value ends in an exception.
   */
  override suspend fun emit(value: T) {
    throw NullPointerException()
  }
}
