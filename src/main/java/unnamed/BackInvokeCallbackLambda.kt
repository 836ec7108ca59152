package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.activity.OnBackPressedDispatcher
import kotlin.jvm.internal.Lambda

/** Creates an [OnBackPressedDispatcher] and, from API 33, registers it with [activity] on the main thread. */
internal class BackInvokeCallbackLambda(@JvmField val activity: BackActivity) : Lambda<OnBackPressedDispatcher>(0), Function0<OnBackPressedDispatcher> {
    override fun invoke(): OnBackPressedDispatcher {
        val dispatcher = OnBackPressedDispatcher(ActivityRunnable(activity, 1))
        // Below API 33 the dispatcher is returned without being registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Off the main thread, registration is posted, so the dispatcher is returned before it
            // is registered.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Handler(Looper.getMainLooper()).post(TaskRunnable(28, activity, dispatcher))
                return dispatcher
            }
            BackActivity.addObserverForBackInvoker(activity, dispatcher)
        }
        return dispatcher
    }
}
