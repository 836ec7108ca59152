package unnamed

/** Scope of a LiveData builder block; [target] is the target that values are emitted to. */
class LiveDataScopeImpl<T>(@JvmField val target: EmitTarget) {
    /** Takes emitted values once it is ready for them. */
    interface EmitTarget {
        suspend fun awaitReady()
        fun emit(value: Any?)
    }
}
