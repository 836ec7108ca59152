package unnamed

/**
 * There is no state here; toString gives only a fixed label.
 */
internal class EagerSharingStrategy : SharingStrategy {
    override public fun toString(): String {
        return "SharingStarted.Eagerly"
    }
}
