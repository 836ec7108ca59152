package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper

/** Creates a [Releasable] and, from API 33, registers it with [activity] on the main thread. */
internal class BackInvokeCallbackLambda(@JvmField val activity: BackActivity) : LambdaBase(0), Function0<Releasable> {
    override fun invoke(): Releasable {
        val owner = activity
        val ca = Releasable(ActivityRunnable(owner, 1))
        // Below API 33 the Releasable is returned without being registered.
        if (Build.VERSION.SDK_INT >= 33) {
            // Off the main thread, registration is posted, so the Releasable is returned before it
            // is registered.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Handler(Looper.getMainLooper()).post(TaskRunnable(28, owner, ca))
                return ca
            }
            BackActivity.`_access$addObserverForBackInvoker`(owner, ca)
        }
        return ca
    }
}
