package unnamed

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlin.jvm.functions.Function1

/**
 * Builds a JSON tree element from the elements put into it under string keys; [onComplete]
 * receives the built element.
 */
abstract class AbstractTreeWriter(
    @JvmField val format: Json,
    private val onComplete: Function1<JsonElement, Unit>
) {
    @JvmField
    val content: MutableMap<String, JsonElement> = linkedMapOf()

    abstract fun buildElement(): JsonElement

    abstract fun putElement(key: String, value: JsonElement)

    /** Hands the built element to the completion callback. */
    fun endEncode() = onComplete(buildElement())
}
