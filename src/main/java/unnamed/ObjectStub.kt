/*
 * Stateless value type in which every instance equals every other, with a fixed string and hash.
 */
package unnamed

internal class ObjectStub {
    companion object {}

    override fun toString(): String {
        return "ObjectStub"
    }

    /**
     * Identity is checked first; any other ObjectStub also counts as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ObjectStub) return false
        return true
    }

    // Constant, as all instances are equal.
    override fun hashCode(): Int = "ObjectStub".hashCode()
}
