package unnamed

import android.view.View
import android.view.ViewGroup

class ViewGroupChildren(
  @JvmField val viewGroup: ViewGroup
) : ElementSequence<View> {
  /**
   * Each call returns a fresh iterator over the current children of viewGroup.
   */
  override fun iterator(): Iterator<View> = ChildViewIterator(viewGroup)
}
