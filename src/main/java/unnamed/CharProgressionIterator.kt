package unnamed

/** Iterates from '\u0001' to [last] by [step]; empty when '\u0001' is already past [last]. */
class CharProgressionIterator(last: Char, private val step: Int) : CharIterator() {
    private val finalElement: Int = last.code
    private var hasNext: Boolean = if (step > 0) 1 <= finalElement else 1 >= finalElement
    private var next: Int = if (hasNext) 1 else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextChar(): Char {
        val value = next
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        } else {
            next += step
        }
        return value.toChar()
    }
}
