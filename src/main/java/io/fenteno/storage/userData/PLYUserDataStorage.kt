package io.fenteno.storage.userData

import java.util.UUID

/** The user: logged-in id (null while anonymous) and the attributes that `{{user.x}}` tags read. */
object PLYUserDataStorage {
    var userId: String? = null
    val anonymousId: String = UUID.randomUUID().toString()
    private val attributes = LinkedHashMap<String, Any?>()

    fun setAttribute(key: String, value: Any?) {
        attributes[key] = value
    }

    /** Drops an attribute its [source] removed; the value it had. */
    @JvmStatic fun removeAttribute(key: String, source: PLYUserAttributeSource): Any? = attributes.remove(key)

    /** The context that personalised texts render with: `user` maps to the attributes and the id. */
    fun userAttributesContext(): Map<String, Map<String, Any?>> =
        mapOf("user" to attributes + ("id" to (userId ?: anonymousId)))
}
