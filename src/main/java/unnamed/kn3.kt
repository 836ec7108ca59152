package unnamed

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * An [ImageTarget] that runs an [Animatable] drawable while started and stops it otherwise.
 */
abstract class kn3<T : View> : ImageTarget<T>, ImageResultTarget, DefaultLifecycleObserver {

    /**
     * True between onStart and onStop. It decides whether h() starts or stops the animatable.
     */
    @JvmField
    var a = false

    final override fun b(result: Image?) {
        i(result)
    }

    final override fun c(result: Image?) {
        i(result)
    }

    final override fun e(result: Image?) {
        i(result)
    }

    fun h() {
        val animatable = f() as? Animatable ?: return
        if (a) animatable.start() else animatable.stop()
    }

    /**
     * The old animatable is stopped before being replaced. h() then starts the new one only while
     * a is true.
     */
    fun i(result: Image?) {
        // A null result clears the drawable.
        val drawable = result?.asDrawable(view.resources)
        val current = f() as? Animatable
        current?.stop()
        g(drawable)
        h()
    }

    final override fun onStart(owner: LifecycleOwner) {
        a = true
        h()
    }

    final override fun onStop(owner: LifecycleOwner) {
        a = false
        h()
    }

    abstract override fun f(): Drawable?

    abstract fun g(drawable: Drawable?)
}
