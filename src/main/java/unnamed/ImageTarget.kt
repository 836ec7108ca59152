package unnamed

import android.graphics.drawable.Drawable
import android.view.View

/** A view that shows a loaded image. */
interface ImageTarget<T : View> {
    val view: T

    /** The drawable the view shows now. */
    fun currentDrawable(): Drawable?
}
