package unnamed

// Writes length elements starting at offset as text, e.g. [item1, item2, item3]; the collection itself is written as "(this Collection)"
fun Array<*>.collectionToString(offset: Int, length: Int, thisCollection: Collection<*>): String {
    // Only an initial capacity hint; the builder grows as needed.
    val builder = StringBuilder(length * 3 + 2)
    builder.append("[")
    for (i in 0 until length) {
        if (i > 0) {
            builder.append(", ")
        }
        val element: Any? = this[offset + i]
        // Identity check prevents endless recursion when the collection contains itself.
        if (element === thisCollection) {
            builder.append("(this Collection)")
        } else {
            builder.append(element)
        }
    }
    return builder.append("]").toString()
}

// Sets the elements from fromIndex (inclusive) to toIndex (exclusive) to null
fun <T> Array<T?>.fill(fromIndex: Int, toIndex: Int) {
    // Indices are not checked here; out-of-range values throw from the array access.
    for (i in fromIndex until toIndex) {
        this[i] = null
    }
}
