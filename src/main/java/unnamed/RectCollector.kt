/*
 * A FlowCollector of Rect whose emit throws NullPointerException for every value it receives.
 */
package unnamed

import android.graphics.Rect
import kotlinx.coroutines.flow.FlowCollector

internal class RectCollector<T> : FlowCollector<Rect> {
    override suspend fun emit(value: Rect) {
        throw NullPointerException()
    }
}
