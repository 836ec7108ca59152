/*
 * Orders Ordering.Entry objects by their keys, and any other type fails the cast.
 */
package unnamed

import java.util.Comparator

@DebugInfo
class EntryComparator<T> : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        return LongComparators.compareValues((o1 as Ordering.Entry).key, (o2 as Ordering.Entry).key)
    }
}
