/*
 * Int iterator whose only state is a public index starting at zero.
 */
package unnamed

import java.util.NoSuchElementException

internal class ArrayIntIterator : IntIterator() {
    var index = 0
    override fun hasNext(): Boolean = throw NullPointerException()
    override fun nextInt(): Int {
        try {
            // If stepping the index raises an out-of-bounds error, the step is undone and a
            // NoSuchElementException is raised instead.
            index++
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
        throw NullPointerException()
    }
}
