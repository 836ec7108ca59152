/*
 * A random-access Char list built on AbstractList that answers no query: size, get and the
 * searches all end in NullPointerException, so iterating or printing it fails too.
 */
package unnamed

import java.util.RandomAccess

/**
 * Every member throws NullPointerException. contains first calls NullSafeEquality.areEqual(null, element).
 */
class CharList : AbstractList<Char>(), RandomAccess {
    override fun contains(element: Char): Boolean {
        NullSafeEquality.areEqual(null, element)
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
