/*
 * Walks a directory tree depth-first and yields every path into a sequence builder, as a
 * hand-written state machine that suspends at each yield. Each call covers one path and recurses
 * for its children, passing its own state as each child's continuation. The shared stack holds the
 * directories whose children are in progress.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import okio.FileSystem
import okio.Path

object FileSystemWalker {
    /**
     * Yields [path] and everything below it to [scope]: each directory before its children, or
     * after them with [postorder]. [stack] holds the directories being walked.
     *
     * Written in the compiled form of a suspending function: it returns COROUTINE_SUSPENDED when
     * it suspends, and a [CollectRecursivelyContinuation] resumes it with its saved locals in place
     * of the (then null) arguments.
     */
    @JvmStatic
    fun collectRecursively(
        scope: SequenceScope<Path>?,
        fileSystem: FileSystem?,
        stack: ArrayDeque<Path>?,
        path: Path?,
        postorder: Boolean,
        continuation: Continuation<*>,
    ): Any? {
        val state: CollectRecursivelyContinuation
        // A continuation of this class with the sign bit set in its label is a resumption, and
        // clearing the bit restores the label where this call suspended; otherwise a fresh state
        // wraps the caller's continuation.
        if (continuation is CollectRecursivelyContinuation && continuation.label and Int.MIN_VALUE != 0) {
            state = continuation
            state.label -= Int.MIN_VALUE
        } else {
            @Suppress("UNCHECKED_CAST")
            state = CollectRecursivelyContinuation(continuation as Continuation<Any?>)
            state.scope = scope
            state.fileSystem = fileSystem
            state.stack = stack
            state.path = path
            state.postorder = postorder
        }
        // A failure delivered on resume is rethrown here; when it arrived while children were
        // being walked, this directory is popped first so the stack stays balanced.
        val resumedFailure = (state.result as? Result<*>)?.exceptionOrNull()
        state.result = null
        if (resumedFailure != null) {
            if (state.label == LABEL_CHILDREN) state.stack!!.removeLast()
            throw resumedFailure
        }
        while (true) {
            when (state.label) {
                LABEL_START -> {
                    state.label = LABEL_LIST
                    // The label advances before the yield, so resuming goes straight to listing.
                    if (!state.postorder && yieldPath(state) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                LABEL_LIST -> {
                    // A path that can't be listed gives null, which orEmpty turns into no
                    // children.
                    val children = state.fileSystem!!.listOrNull(state.path!!).orEmpty()
                    if (children.isEmpty()) {
                        state.label = LABEL_END
                    } else {
                        // Pushed only when there are children, and popped once they run out or a
                        // child throws.
                        state.stack!!.addLast(state.path!!)
                        state.iterator = children.iterator()
                        state.label = LABEL_CHILDREN
                    }
                }
                LABEL_CHILDREN -> {
                    val children = state.iterator!!
                    if (!children.hasNext()) {
                        state.stack!!.removeLast()
                        state.label = LABEL_END
                        continue
                    }
                    val child = children.next() as Path
                    val childResult = try {
                        collectRecursively(state.scope, state.fileSystem, state.stack, child, state.postorder, state)
                    } catch (e: Throwable) {
                        state.stack!!.removeLast()
                        throw e
                    }
                    // On suspension the iterator and label stay in state, so resuming continues
                    // with the next child.
                    if (childResult === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                LABEL_END -> {
                    state.label = LABEL_DONE
                    // LABEL_DONE is set first, so a resume after this yield returns Unit.
                    if (state.postorder && yieldPath(state) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                else -> return Unit
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun yieldPath(state: CollectRecursivelyContinuation): Any? =
        (SequenceScope<Path>::yield as (SequenceScope<Path>, Path, Continuation<Unit>) -> Any?)(state.scope!!, state.path!!, state)

    private const val LABEL_START = 0
    private const val LABEL_LIST = 1
    private const val LABEL_CHILDREN = 2
    private const val LABEL_END = 3
    private const val LABEL_DONE = 4
}
