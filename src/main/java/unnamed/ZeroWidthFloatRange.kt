/*
 * The single-point float range 0.0..0.0, where every instance is equal to every other and the hash
 * is 31 * hash(start) + hash(end).
 */
package unnamed

import kotlin.ranges.ClosedRange

class ZeroWidthFloatRange : ClosedRange<Float> {
    override val start: Float get() = 0.0f

    override val endInclusive: Float get() = 0.0f

    override fun equals(other: Any?): Boolean {
        return other is ZeroWidthFloatRange
    }

    override fun hashCode(): Int {
        val i = java.lang.Float.hashCode(0.0f) * 31
        return java.lang.Float.hashCode(0.0f) + i
    }

    override fun toString(): String {
        return "0.0..0.0"
    }
}
