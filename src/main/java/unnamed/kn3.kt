package unnamed

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View

/**
 * A [n4a] that runs an [Animatable] drawable while started and stops it otherwise.
 */
abstract class kn3<T : View> : n4a<T>, vf9, ty1 {

    /**
     * True between onStart and onStop. It decides whether h() starts or stops the animatable.
     */
    @JvmField
    var a = false

    final override fun b(result: s14?) {
        i(result)
    }

    final override fun c(result: s14?) {
        i(result)
    }

    final override fun e(result: s14?) {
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
    fun i(result: s14?) {
        // A null result clears the drawable. Subclasses must also be d44, or this cast throws.
        val drawable = if (result != null) k44.a(result, (this as d44).b.resources) else null
        val current = f() as? Animatable
        current?.stop()
        g(drawable)
        h()
    }

    final override fun onStart(owner: ut4) {
        a = true
        h()
    }

    final override fun onStop(owner: ut4) {
        a = false
        h()
    }

    abstract override fun f(): Drawable?

    abstract fun g(drawable: Drawable?)
}
