@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

private class ImageExecuteContinuation(
    @JvmField val outer: RealImageLoader,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    /**
     * These fields keep execute's state across suspension points.
     */
    @JvmField var delegate: zk7? = null
    @JvmField var request: t34? = null
    @JvmField var listener: ql2? = null
    @JvmField var state: s14? = null
    @JvmField var type: Int = 0
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    override fun invokeSuspend(f: Result<Any?>) =
        run {
            result = f;
            // The sign bit marks a resumption, so execute continues from the saved label.
            label = label or Integer.MIN_VALUE;
            outer.execute(null, 0, this)
        }
}
