package unnamed

/**
 * A utility class for converting Collections to ArrayLists
 */
object CollectionUtils {

    fun <E> toArrayList(collection: Collection<E>): ArrayList<E> {
        // An ArrayList argument is returned as is, not copied, so changes through the result reach
        // the caller's list.
        return if (collection is ArrayList<*>) {
            collection as ArrayList<E>
        } else {
            ArrayList(collection)
        }
    }

}
