package unnamed

import android.view.View
import android.view.ViewGroup

// Maps a view to an iterator over its children, or null when it isn't a ViewGroup
object ViewChildrenMapper : (View) -> Iterator<View>? {
    override fun invoke(view: View): Iterator<View>? {
        // Non-ViewGroup views yield null rather than an empty iterator; callers must treat null as
        // no children.
        val group = view as? ViewGroup
        if (group != null) {
            return ViewGroupChildren(group).iterator()
        }
        return null
    }
}
