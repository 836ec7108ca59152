/*
 * Two state variants: an empty one, and one that wraps a StoredEntry and returns it as a
 * StateEntry.
 */
package unnamed

abstract class SealedState {
    class EmptyState : SealedState()

    class ValueState(@JvmField val value: StoredEntry) : SealedState() {
        fun entry(): StateEntry = value
    }
}
