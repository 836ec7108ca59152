package unnamed

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * An [ImageTarget] that runs an [Animatable] drawable while started and stops it otherwise.
 */
abstract class GenericViewTarget<T : View> : ImageTarget<T>, ImageResultTarget, DefaultLifecycleObserver {

    /**
     * True between onStart and onStop. It decides whether updateAnimation() starts or stops the
     * animatable.
     */
    @JvmField
    var isStarted = false

    final override fun onStart(result: Image?) {
        updateImage(result)
    }

    final override fun onError(result: Image?) {
        updateImage(result)
    }

    final override fun onSuccess(result: Image?) {
        updateImage(result)
    }

    fun updateAnimation() {
        val animatable = currentDrawable() as? Animatable ?: return
        if (isStarted) animatable.start() else animatable.stop()
    }

    /**
     * The old animatable is stopped before being replaced. updateAnimation() then starts the new one
     * only while isStarted is true.
     */
    fun updateImage(result: Image?) {
        // A null result clears the drawable.
        val drawable = result?.asDrawable(view.resources)
        val current = currentDrawable() as? Animatable
        current?.stop()
        setDrawable(drawable)
        updateAnimation()
    }

    final override fun onStart(owner: LifecycleOwner) {
        isStarted = true
        updateAnimation()
    }

    final override fun onStop(owner: LifecycleOwner) {
        isStarted = false
        updateAnimation()
    }

    abstract override fun currentDrawable(): Drawable?

    abstract fun setDrawable(drawable: Drawable?)
}
