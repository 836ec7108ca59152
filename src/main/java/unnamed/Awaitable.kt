/*
 * A Job whose result can be awaited or read through value.
 */
package unnamed

import kotlinx.coroutines.Job

@PublicApi
interface Awaitable<T> : Job {
    suspend fun awaitResult(): T

    val value: T?

    class Key
}
