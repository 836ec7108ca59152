package io.fenteno.ext

/** Logging threshold of the SDK, from the most to the least verbose. */
enum class LogLevel { DEBUG, INFO, WARN, ERROR }
