package unnamed

/** Waits for the target to be ready, then emits [value] to it. */
internal suspend fun LiveDataScopeImpl<*>.emitValue(value: Any?) {
  target.awaitReady()
  // Emits only after awaitReady returns.
  target.emit(value)
}
