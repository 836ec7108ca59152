package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield
import kotlinx.coroutines.channels.SendChannel

/** Sends every collected value with its [slot] to [collector], then yields. */
internal class IndexedFlowCollector<T>(
  @JvmField val collector: SendChannel<Any?>,
  @JvmField val slot: Int
) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    // Each value carries slot so the receiver can tell which source produced it.
    collector.send(IndexedValue(slot, value))
    // Yield so that other coroutines get a chance to run.
    yield()
  }
}
