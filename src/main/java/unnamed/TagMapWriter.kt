package unnamed

import kotlin.jvm.functions.Function1
import kotlinx.serialization.json.Json as EncodingFormat
import kotlinx.serialization.json.JsonArray as ArrayElement
import kotlinx.serialization.json.JsonElement as TreeElement
import kotlinx.serialization.json.JsonObject as ObjectElement
import kotlinx.serialization.json.JsonPrimitive as PrimitiveElement

/**
 * Tree writer for map entries: a primitive element is taken as the key,
 * the element after it is stored under that key.
 */
internal class TagMapWriter(format: EncodingFormat, onComplete: Function1<TreeElement, Unit>) :
    AbstractTreeWriter(format, onComplete) {

    @JvmField
    var isKey = true

    lateinit var tag: String

    override fun buildElement(): TreeElement {
        return ObjectElement(this.content)
    }

    /**
     * Elements alternate between key and value. A primitive is kept as the tag for the next entry.
     * Object or array keys are rejected, and storing a value switches back to expecting a key.
     */
    override fun putElement(key: String, value: TreeElement) {
        if (this.isKey) {
            if (value is PrimitiveElement) {
                this.tag = value.content
                this.isKey = false
                return
            }
            if (value is ObjectElement) {
                throw EncodingErrors.invalidMapKey(ObjectElement.serializer().descriptor)
            }
            if (value is ArrayElement) {
                throw EncodingErrors.invalidMapKey(ArrayElement.serializer().descriptor)
            }
            throw NoWhenBranchMatchedException()
        }
        // The value goes under the tag taken from the previous primitive element. A repeated tag
        // overwrites the earlier entry.
        this.content.put(this.tag, value)
        this.isKey = true
    }
}
