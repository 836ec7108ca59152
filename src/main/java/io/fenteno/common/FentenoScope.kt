package io.fenteno.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The SDK's coroutine scope: main thread, a failed child neither cancels the others nor crashes. */
val fentenoScope = CoroutineScope(SupervisorJob() + Dispatchers.Main + coroutinesExceptionHandler)
