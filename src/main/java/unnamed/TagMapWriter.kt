/*
 * Builds a JSON object from elements that alternate between key and value. isKey tracks which one
 * is expected next, and tag holds the pending key until its value arrives.
 */
package unnamed

import kotlin.jvm.functions.Function1
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Tree writer for map entries: a primitive element is taken as the key,
 * the element after it is stored under that key.
 */
internal class TagMapWriter(format: Json, onComplete: Function1<JsonElement, Unit>) :
    AbstractTreeWriter(format, onComplete) {

    /**
     * True while a key is awaited; each accepted key and each stored value flip it.
     */
    @JvmField
    var isKey = true

    /**
     * Set from the last primitive key and read only after a value follows, so it is always
     * initialised before use.
     */
    lateinit var tag: String

    override fun buildElement(): JsonElement {
        return JsonObject(this.content)
    }

    /**
     * The key argument is ignored; for example, the elements "id" and then 5 store content["id"] =
     * 5.
     */
    override fun putElement(key: String, value: JsonElement) {
        if (this.isKey) {
            if (value is JsonPrimitive) {
                this.tag = value.content
                this.isKey = false
                return
            }
            // Object or array keys are rejected, with the descriptor of the rejected type.
            if (value is JsonObject) {
                throw EncodingErrors.invalidMapKey(JsonObject.serializer().descriptor)
            }
            if (value is JsonArray) {
                throw EncodingErrors.invalidMapKey(JsonArray.serializer().descriptor)
            }
            throw NoWhenBranchMatchedException()
        }
        this.content.put(this.tag, value)
        this.isKey = true
    }
}
