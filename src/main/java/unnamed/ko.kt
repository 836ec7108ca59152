package unnamed

import kotlin.collections.AbstractList as e2
import java.util.RandomAccess

/**
 * Every member throws NullPointerException. contains first calls zn.g(null, element).
 */
class ko : e2<Char>(), RandomAccess {
    override fun contains(element: Char): Boolean {
        zn.g(null, element)
        throw NullPointerException()
    }

    override fun get(index: Int): Char {
        throw NullPointerException()
    }

    override val size: Int
        get() = throw NullPointerException()

    override fun indexOf(element: Char): Int {
        throw NullPointerException()
    }

    override fun isEmpty(): Boolean {
        throw NullPointerException()
    }

    override fun lastIndexOf(element: Char): Int {
        throw NullPointerException()
    }
}
