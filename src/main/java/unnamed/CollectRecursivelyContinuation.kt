/*
 * Holds the suspended state of FileSystemWalker.collectRecursively between resumptions. The
 * sequence scope, file system, path stack, current path, child iterator and postorder flag live in
 * fields, and label records the resume point. On resumption, invokeSuspend saves the result, flags
 * label and re-enters collectRecursively, passing this object with null and false for the other
 * arguments.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.collections.ArrayDeque
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import okio.FileSystem
import okio.Path

internal class CollectRecursivelyContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    @JvmField
    var scope: SequenceScope<Path>? = null

    @JvmField
    var fileSystem: FileSystem? = null

    @JvmField
    var stack: ArrayDeque<Path>? = null

    @JvmField
    var path: Path? = null

    @JvmField
    var iterator: Iterator<*>? = null

    @JvmField
    var postorder: Boolean = false

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit marks a resumed call.
        label = label or Int.MIN_VALUE
        return FileSystemWalker.collectRecursively(null, null, null, null, false, this)
    }
}
