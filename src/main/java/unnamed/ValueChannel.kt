package unnamed

import kotlinx.coroutines.channels.SendChannel

/** The sending side of a channel, as the combine collectors use it. */
typealias ValueChannel<E> = SendChannel<E>
