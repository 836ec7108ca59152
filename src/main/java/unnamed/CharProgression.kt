package unnamed

/**
 * A progression of values of type `Char`.
 */
public open class CharProgression : Iterable<Char> {

    /**
     * The last element in the progression.
     */
    @JvmField
    public val last: Char = getProgressionLastElement(1, 0, 1).toChar()

    /**
     * The step of the progression.
     */
    @JvmField
    public val step: Int = 1

    /**
     * Checks if the progression is empty.
     *
     * Progression of integral types is empty if its start is greater than the end for positive step, or less than the end for negative step.
     */
    public open fun isEmpty(): Boolean = if (step > 0) '\u0001' > last else '\u0001' < last

    final override fun iterator(): Iterator<Char> = CharProgressionIterator(last, step)

    /**
     * All empty progressions are equal, whatever their last and step.
     */
    override fun equals(other: Any?): Boolean =
        other is CharProgression && (isEmpty() && other.isEmpty() || last == other.last && step == other.step)

    /**
     * Every empty progression hashes to -1, which keeps hashing consistent with equals.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * (31 + last.code) + step)

    override fun toString(): String = if (step > 0) "\u0001..$last step $step" else "\u0001 downTo $last step ${-step}"
}
