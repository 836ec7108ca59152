package io.fenteno.common

import io.fenteno.models.PLYError

/**
 * Converts any [Throwable] into a [PLYError].
 *
 * If the throwable is already a [PLYError], it is returned as-is.
 * Otherwise it is wrapped in an [IllegalStateException] inside [PLYError.Unknown].
 */
fun Throwable.toPLYError(): PLYError = this as? PLYError ?: PLYError.Unknown(IllegalStateException(this.message, this))
