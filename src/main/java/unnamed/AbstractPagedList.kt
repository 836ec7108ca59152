/*
 * Abstract mutable list base requiring subclasses to supply removal by index and size.
 */
package unnamed

abstract class AbstractPagedList<T> : java.util.AbstractList<T>(), MutableList<T> {
    abstract override fun removeAt(index: Int): T

    abstract override val size: Int
}
