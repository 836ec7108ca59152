/*
 * Holds no state: toString returns a fixed string, all instances compare equal, and every hash
 * code is 0, matching that equality.
 */
package unnamed

public class WebTriggerParams {
    override fun toString(): String = "WebTriggerParams { RegistrationUri=null, DebugKeyAllowed=false }"

    /** A Builder for [WebTriggerParams] instances.  */
    public class Builder

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        return other is WebTriggerParams
    }

    override fun hashCode(): Int = 0
}
