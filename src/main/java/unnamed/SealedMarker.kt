/*
 * An abstract base with final equals, hashCode and toString; equals returns true for the same
 * instance and false for any value that is not a SealedMarker.
 */
package unnamed

@TypeMarker
abstract class SealedMarker {
    final override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other is SealedMarker) throw NullPointerException()
        return false
    }

    final override fun hashCode(): Int {
        throw NullPointerException()
    }

    final override fun toString(): String {
        throw NullPointerException()
    }
}
