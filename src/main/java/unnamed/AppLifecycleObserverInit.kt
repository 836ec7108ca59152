package unnamed

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

/** Registers the foreground/background observer on the host that runs the start (or on the process). */
object AppLifecycleObserverInit {
    @JvmStatic
    fun run(context: Context) {
        val owner = context as? LifecycleOwner ?: ProcessLifecycleOwner.get()
        owner.lifecycle.addObserver(AppForegroundObserver(owner, context.applicationContext))
    }
}
