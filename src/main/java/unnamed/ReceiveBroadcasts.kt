@file:JvmName("ReceiveBroadcasts")

package unnamed

import kotlin.coroutines.Continuation

/**
 * Receives the pending broadcasts of [ref] for the coroutine [continuation]; no broadcast source
 * is registered in this app, so it completes at once.
 */
internal fun receiveBroadcasts(ref: BroadcastSource.ReceiveState?, continuation: Continuation<Any?>): Any? = Unit
