/*
 * Yields the root view and then, if it is a view group, all its descendants, turning a view tree
 * into one sequence.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants
import kotlin.sequences.SequenceScope

suspend fun SequenceScope<View>.AllViewsSequence(root: View) {
    yield(root)
    when (root) {
        is ViewGroup -> yieldAll(root.descendants.iterator())
        else -> {}
    }
}
