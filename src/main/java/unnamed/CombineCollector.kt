/*
 * Collects one flow from the array into the shared SendChannel through an IndexedFlowCollector
 * that is given the flow's index.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.SendChannel

/**
 * Helper collector function for collecting a single flow
 */
private class CombineCollector(private val flows: Array<Flow<Any?>>, private val index: Int, private val remaining: AtomicInteger, private val collector: SendChannel<Any?>) {
    suspend fun collectFlow() {
        try {
            flows[index].collect(IndexedFlowCollector(collector, index))
        } finally {
            // finally also runs on failure or cancellation, so the channel closes once every flow
            // sharing the counter has ended.
            if (remaining.decrementAndGet() == 0) {
                collector.close(null)
            }
        }
    }
}
