package unnamed

@PublicApi
interface Awaitable<T> : TaskHandle {
    suspend fun awaitResult(): T

    val value: T?

    class Key
}
