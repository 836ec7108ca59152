/*
 * Each test drives one coroutine or flow helper: awaiting a future, collecting flow values tagged
 * with a slot index, the on-empty collector and its emit continuation, an eager sharing strategy
 * and a state flow factory. Most tests run in runBlocking. The continuation test instead resumes
 * by hand through a captured Continuation, so it controls exactly when a suspended emit ends.
 */
package unnamed

import androidx.work.impl.utils.futures.SettableFuture
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** Coroutine and flow helpers of the library pieces: future awaiting, indexed collecting, sharing. */
class CoroutineFlowHelpersTest {

    @Test
    fun awaitFutureResumesWithTheValueOrTheUnwrappedFailure() = runBlocking {
        val done = SettableFuture.create<String>().apply { set("ready") }
        // A future set before awaiting yields its value.
        assertEquals("ready", AwaitFutures.awaitFuture(done))

        val later = SettableFuture.create<Int>()
        // UNDISPATCHED starts the await at once on this thread, so it is suspended on the unset
        // future before set(42) runs.
        val waiting = async(start = CoroutineStart.UNDISPATCHED) { AwaitFutures.awaitFuture(later) }
        later.set(42)
        assertEquals(42, waiting.await())

        val failing = SettableFuture.create<Int>()
        val failure = IllegalArgumentException("bad")
        val rejected = async(start = CoroutineStart.UNDISPATCHED) { runCatching { AwaitFutures.awaitFuture(failing) } }
        failing.setException(failure)
        // Not the ExecutionException wrapper, but the cause (as coroutines may copy it to recover the stack).
        val thrown = rejected.await().exceptionOrNull()
        assertEquals(failure.javaClass, thrown?.javaClass)
        assertEquals("bad", thrown?.message)
    }

    @Test
    fun indexedFlowCollectorSendsEachValueWithItsSlot() = runBlocking {
        val channel = Channel<Any?>(Channel.UNLIMITED)
        // Every value goes out as an IndexedValue with the same slot 3 given to the collector, not
        // a running count.
        flowOf("a", "b").collect(IndexedFlowCollector(channel, 3))
        channel.close()
        assertEquals(listOf(IndexedValue(3, "a"), IndexedValue(3, "b")), channel.toList())
    }

    @Test
    fun onEmptyCollectorPassesValuesOnAndNotesThem() = runBlocking {
        val seen = mutableListOf<Any?>()
        val collector = OnEmptyCollector { seen.add(it) }
        flowOf(1, null).collect(collector)
        assertEquals(listOf(1, null), seen)
        // After values have passed, isEmpty is false.
        assertFalse(collector.isEmpty)
    }

    @Test
    fun onEmptyEmitContinuationResumesItsCallerOnceTheReenteredEmitEnds() {
        var pending: Continuation<Unit>? = null
        val resumed = ArrayList<Result<Any?>>()
        val caller = Continuation<Any?>(EmptyCoroutineContext) { resumed.add(it) }
        var emits = 0
        // Each emit is counted and only the first suspends, storing its continuation in pending so
        // the test decides when it finishes.
        val collector = OnEmptyCollector { emits++; if (pending == null) suspendCoroutine<Unit> { pending = it } }
        // Resuming this continuation re-enters emit on the collector; that emit suspends, so the
        // caller is not resumed yet.
        OnEmptyEmitContinuation(collector, caller).resumeWith(Result.success(Unit))
        // The emit is still suspended, so the caller waits.
        assertEquals(emptyList<Result<Any?>>(), resumed)
        // Finishing the suspended emit resumes the caller once, with a success of Unit.
        pending!!.resume(Unit)
        assertEquals(listOf(Result.success<Any?>(Unit)), resumed)
        assertEquals("emit is re-entered once", 1, emits)
    }

    @Test
    fun eagerSharingStartsWithoutSubscribersAndStateFactoryKeepsNull() = runBlocking {
        // The strategy starts collecting with no subscriber; yield lets it run so both values fill
        // the replay cache of size 2.
        val shared = flowOf(1, 2).shareIn(this, EagerSharingStrategy(), replay = 2)
        yield()
        assertEquals(listOf(1, 2), shared.replayCache)
        // Cancels the sharing coroutine so runBlocking can return.
        coroutineContext.cancelChildren()
        // The factory accepts a null initial value and keeps it.
        val state: MutableStateFlow<String?> = stateFlowOf(null)
        assertEquals(null, state.value)
        state.value = "x"
        assertEquals("x", state.value)
    }
}
