package unnamed

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Adapts a [CancellableContinuation] to a one-shot boolean callback. */
class ResumeCallback(private val continuation: CancellableContinuation<Boolean>) : (Boolean) -> Unit {
  override fun invoke(value: Boolean) {
    // Resumes only while active, so calls after resumption or cancellation are ignored.
    if (continuation.isActive) continuation.resume(value)
  }
}
