/*
 * A RandomAccess list of Short whose overridden queries, size included, all throw
 * NullPointerException, so inherited operations that read size or get, such as iteration, throw as
 * well.
 */
package unnamed

import java.util.RandomAccess

class ShortList : AbstractList<Short>(), RandomAccess {
    override fun contains(element: Short): Boolean {
        throw NullPointerException()
    }

    override fun get(index: Int): Short {
        throw NullPointerException()
    }

    override val size: Int
        get() = throw NullPointerException()

    override fun indexOf(element: Short): Int {
        throw NullPointerException()
    }

    override fun isEmpty(): Boolean {
        throw NullPointerException()
    }

    override fun lastIndexOf(element: Short): Int {
        throw NullPointerException()
    }
}
