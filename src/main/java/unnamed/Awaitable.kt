package unnamed

import kotlinx.coroutines.Job as TaskHandle

@PublicApi
interface Awaitable<T> : TaskHandle {
    suspend fun awaitResult(): T

    val value: T?

    class Key
}
