package io.fenteno.storage.internal

import kotlinx.serialization.json.JsonBuilder

object StorageJson {
    /** The settings of the JSON that stored data is written in: defaults are written, unknown keys read past. */
    @JvmStatic fun configure(builder: JsonBuilder): JsonBuilder = builder.apply {
        encodeDefaults = true
        ignoreUnknownKeys = true
    }
}
