package unnamed

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Adapts a [CancellableContinuation] to a one-shot boolean callback. */
class ResumeCallback(private val jsCont: CancellableContinuation<Boolean>) : (Boolean) -> Unit {
  override fun invoke(p1: Boolean) {
    // Resumes only while active, so calls after resumption or cancellation are ignored.
    if (jsCont.isActive) jsCont.resume(p1)
  }
}
