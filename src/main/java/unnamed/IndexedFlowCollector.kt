package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Sends every collected value with its [slot] to [collector], then yields. */
internal class IndexedFlowCollector<T>(
  @JvmField val collector: ValueChannel,
  @JvmField val slot: Int
) : ValueCollector<T> {
  override suspend fun emit(value: T) {
    // Each value carries slot so the receiver can tell which source produced it.
    collector.send(IndexedValue(slot, value))
    // Yield so that other coroutines get a chance to run.
    suspendCoroutineUninterceptedOrReturn<Unit> { uCont ->
      val context = uCont.context
      // Throws if the job is already cancelled, before any yield.
      ContextJobs.ensureActive(context)
      val dispatched = uCont.intercepted() as? DispatchedTaskContinuation
      // Without a dispatched continuation there is no queue to yield to, so it returns without
      // suspending.
      if (dispatched == null) {
        Unit
      } else {
        val dispatcher = dispatched.dispatcher
        if (DispatchedResume.isDispatchNeeded(dispatcher, context)) {
          dispatched.pendingState = Unit
          dispatched.resumeMode = 1
          dispatcher.dispatch(context, dispatched)
          COROUTINE_SUSPENDED
        } else {
          // The marker in the context is read after dispatch to tell whether an unconfined
          // dispatcher took the continuation.
          val yieldMarker = YieldMarker(YieldMarker.KEY)
          val yieldContext = context + yieldMarker
          dispatched.pendingState = Unit
          dispatched.resumeMode = 1
          dispatcher.dispatch(yieldContext, dispatched)
          if (yieldMarker.dispatcherWasUnconfined) {
            val eventLoop = EventLoops.current()
            val queue = eventLoop.unconfinedQueue
            // No pending unconfined work: nothing to yield to, so it continues at once.
            if (queue?.isEmpty() ?: true) {
              Unit
            } else if (eventLoop.useCount < 4294967296L) {
              eventLoop.incrementUseCount(true)
              try {
                dispatched.run()
                while (eventLoop.processUnconfinedEvent()) {
                }
              } catch (e: Throwable) {
                try {
                  dispatched.handleFatalException(e)
                } catch (e1: Throwable) {
                  // The use count is decremented on every exit path, including a rethrow.
                  eventLoop.decrementUseCount(true)
                  throw e1
                }
              }
              eventLoop.decrementUseCount(true)
              Unit
            } else {
              dispatched.pendingState = Unit
              dispatched.resumeMode = 1
              eventLoop.dispatchUnconfined(dispatched)
              COROUTINE_SUSPENDED
            }
          } else {
            // The dispatcher took the continuation; it resumes later.
            COROUTINE_SUSPENDED
          }
        }
      }
    }
  }
}
