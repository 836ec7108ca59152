package unnamed

/** Storage of an open-addressing hash table: one metadata byte a slot, the slots' elements and their count. */
class MutableScatterTable<K, V> {
    @JvmField
    var metadata: LongArray = ScatterTables.emptyGroup

    @JvmField
    var elements: Array<Any?> = EmptyArrays.emptyObjects

    @JvmField
    var capacity: Int = 0
}
