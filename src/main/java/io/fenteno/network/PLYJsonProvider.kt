package io.fenteno.network

import kotlinx.serialization.json.JsonBuilder

object PLYJsonProvider {
    /** The settings of the JSON that reads backend replies: unknown keys and loose values are let through. */
    @JvmStatic fun configure(builder: JsonBuilder): JsonBuilder = builder.apply {
        ignoreUnknownKeys = true
        isLenient = true
    }
}
