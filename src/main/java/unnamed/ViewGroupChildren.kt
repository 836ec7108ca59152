/*
 * Exposes a ViewGroup's child views as a Sequence, iterated through the androidx ViewGroup
 * iterator.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.core.view.iterator

class ViewGroupChildren(
  @JvmField val viewGroup: ViewGroup
) : Sequence<View> {
  override fun iterator(): Iterator<View> = viewGroup.iterator()
}
