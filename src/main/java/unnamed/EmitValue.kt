package unnamed

/** Waits for the target to be ready, then emits [value] to it. */
internal suspend fun LiveDataScopeImpl<*>.emitValue(value: Any?) {
  a.awaitReady()
  // Emits only after awaitReady returns.
  a.emit(value)
}
