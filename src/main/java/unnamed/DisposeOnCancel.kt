package unnamed

import kotlinx.coroutines.DisposableHandle

/**
 * A [CancelHandler] that disposes the specified [disposable] when cancelled.
 *
 * @param disposable The [DisposableHandle] for this [DisposeOnCancel] to dispose.
 */
internal class DisposeOnCancel(@JvmField val disposable: DisposableHandle) : CancelHandler {
  override fun onCancel(cause: Throwable?) {
    // Disposes on every call, whether or not a cause is given.
    disposable.dispose()
  }

  override fun toString(): String = "DisposeOnCancel[$disposable]"
}
