/*
 * Holds the locals of RealImageLoader.execute across suspension points, with label recording where
 * execution continues.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.Job

private class ImageExecuteContinuation(
    @JvmField val outer: RealImageLoader,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    @JvmField var job: Job? = null
    @JvmField var request: FetchRequest? = null
    @JvmField var target: ImageResultTarget? = null
    @JvmField var placeholder: Image? = null
    @JvmField var type: Int = 0
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>) =
        run {
            this.result = result;
            // The sign bit marks this continuation as resumed, so execute reuses this object and
            // its saved fields instead of starting again.
            label = label or Integer.MIN_VALUE;
            outer.execute(null, 0, this)
        }
}
