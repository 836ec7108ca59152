package unnamed

/** Scope of a LiveData builder block; [a] is the target that values are emitted to. */
class LiveDataScopeImpl<T>(@JvmField val a: EmitTarget) {
    /** Takes emitted values once it is ready for them. */
    interface EmitTarget {
        suspend fun awaitReady()
        fun emit(value: Any?)
    }
}
