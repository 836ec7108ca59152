package unnamed

import kotlinx.coroutines.DisposableHandle as DisposableResource

/**
 * A [CancelHandler] that disposes the specified [disposable] when cancelled.
 *
 * @param disposable The [DisposableResource] for this [DisposeOnCancel] to dispose.
 */
internal class DisposeOnCancel(@JvmField val disposable: DisposableResource) : CancelHandler {
  override fun onCancel(cause: Throwable?) {
    // Disposes on every call, whether or not a cause is given.
    disposable.dispose()
  }

  override fun toString(): String = "DisposeOnCancel[$disposable]"
}
