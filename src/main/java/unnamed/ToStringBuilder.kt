package unnamed

/** Builds "ClassName{value, value}" from the values linked after its head node; add a node at [tail]. */
class ToStringBuilder(private val className: String) {
    private val head = ValueNode()

    @JvmField
    var tail: ValueNode = head

    override fun toString(): String {
        val text = StringBuilder(className).append('{')
        var node = head.next
        var separator = ""
        while (node != null) {
            text.append(separator).append(node.value)
            separator = ", "
            node = node.next
        }
        return text.append('}').toString()
    }
}
