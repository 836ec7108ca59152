/*
 * Bundles a send-channel key with success, cancel and failure handlers, and exposes the failure
 * handler as a three-argument function.
 */
package unnamed

import kotlinx.coroutines.channels.SendChannel

class HandlerSet<Q>(
  override val key: SendChannel<*>,
  override val onSuccess: Function3<Any?, Any?, Any?, Any?>,
  override val onCancel: Function3<Any?, Any?, Any?, Any?>,
  onFailure: HandlerFunction
) : HandlerProvider<Q> {
  override val onFailure: Function3<Any?, Any?, Any?, Any?> = onFailure
}
