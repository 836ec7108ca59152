package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf

/**
 * There is no state here; toString gives only a fixed label.
 */
internal class EagerSharingStrategy : SharingStarted {
    /** Starts sharing at once and never stops, whatever the subscription count. */
    override fun command(subscriptionCount: StateFlow<Int>): Flow<SharingCommand> = flowOf(SharingCommand.START)

    override public fun toString(): String {
        return "SharingStarted.Eagerly"
    }
}
