package unnamed

import android.content.res.Resources
import android.graphics.drawable.Drawable

/** A loaded image. */
interface Image {
    /** The image as a drawable for views that use [resources]. */
    fun asDrawable(resources: Resources): Drawable
}
