/*
 * Declares an abstract time source with comparable marks. Its ClockMark runs both compareTo and
 * equals through elapsedSince, which rejects a mark that is not a ClockMark by reporting an
 * illegal argument that names both marks.
 */
package unnamed

import kotlin.time.TimeSource

@SinceVersion
@ExperimentalApi
@WasExperimentalApi
abstract class ClockSource : TimeSource.WithComparableMarks {
    class ClockMark : ComparableMark {
        fun elapsedSince(other: ComparableMark): Long {
            if (other is ClockMark) {
                if (!Durations.isInfinite(0L)) {
                    Durations.plus(0L, Durations.negate(0L))
                    throw NullPointerException()
                }
                return 0L
            }
            // Only a mark of another type reaches here, and the message joins this mark and the
            // other one.
            Failures.throwIllegalArgument(
                "Subtracting or comparing time marks from different time sources is not possible: ",
                this,
                " and ",
                other
            )
            return 0L
        }

        override fun compareTo(other: ComparableMark): Int {
            // Called only for its type check on the other mark, and its return value is discarded.
            elapsedSince(other)
            return Durations.compare(0L, 0L)
        }

        override fun equals(other: Any?): Boolean {
            // A value that is not a ClockMark is simply unequal here, whereas compareTo rejects it
            // through elapsedSince.
            return when (other) {
                is ClockMark -> {
                    elapsedSince(other)
                    Durations.Companion
                    true
                }

                else -> false
            }
        }

        override fun hashCode(): Int {
            throw NullPointerException()
        }

        override fun toString(): String {
            throw NullPointerException()
        }
    }
}
