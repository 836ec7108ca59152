/*
 * A stateless value type: Arrays.equals on two nulls is true, so any two instances are equal,
 * hashCode is 0L.hashCode() times 961, which is 0, and toString is fixed.
 */
package unnamed

import java.util.Arrays
import unnamed.Annotations.Tagged

@Tagged
class PersistAdSelectionResultRequest {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PersistAdSelectionResultRequest) return false
        return Arrays.equals(null as ByteArray?, null as ByteArray?)
    }

    override fun hashCode(): Int {
        return 0L.hashCode() * 961
    }

    override fun toString(): String {
        return "PersistAdSelectionResultRequest: adSelectionId=0, seller=null, adSelectionResult=null"
    }
}
