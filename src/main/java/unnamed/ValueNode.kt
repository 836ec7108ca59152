package unnamed

/** One value of a ToStringBuilder and the node after it. */
class ValueNode {
    @JvmField
    var value: Any? = null

    @JvmField
    var next: ValueNode? = null
}
