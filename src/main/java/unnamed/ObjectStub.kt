package unnamed

internal class ObjectStub {
    companion object {}

    override fun toString(): String {
        ToStringHelper.format(null)
        throw NullPointerException()
    }

    /**
     * Any two ObjectStub instances are equal, whatever their identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ObjectStub) return false
        return true
    }

    override fun hashCode(): Int = throw NullPointerException()
}
