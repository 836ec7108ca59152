/*
 * Resumable sequence body that walks a table of eight-slot groups and yields one stored value per
 * call. The position (table index, slot, group size and current metadata word) lives in fields. It
 * is copied to locals while scanning and written back, with resumeLabel set to 1, just before
 * yield, so the next call continues after the saved slot.
 */
package unnamed

private class ScatterSetIterator(private val outerSet: SetWrapper<*>) {

    private var slot = 0
    private var tableIndex = 0
    private var bits = 0L
    private var metadata: LongArray? = null
    private var values: Array<Any?>? = null
    private var groupSize = 0
    private var resumeLabel = 0

    suspend fun SequenceScope<Any?>.invokeSuspend() {
        // Starting the iteration always fails
        if (resumeLabel == 0) {
            throw NullPointerException()
        }
        var metadataArray = metadata!!
        var valuesArray = values!!
        var tableIndex = tableIndex
        var groupSize = groupSize
        var slot = slot
        var bits = bits
        do {
            bits = bits shr 8
            slot += 1
            groups@ while (slot >= groupSize) {
                if (groupSize == 8) {
                    while (tableIndex != 0) {
                        bits = metadataArray[++tableIndex]
                        if (bits.inv() shl 7 and bits and 0x8080808080808080UL.toLong() != 0x8080808080808080UL.toLong()) {
                            groupSize = 8 - (tableIndex.inv() ushr 31)
                            slot = 0
                            continue@groups
                        }
                    }
                }
                // Reaching here means no later group qualified, so the call ends without yielding.
                return
            }
        } while (bits and 0x80L >= 0x80L)

        // Each group spans eight values, so tableIndex 2 and slot 3 read entry 19.
        val entry = valuesArray[(tableIndex shl 3) + slot]
        this@ScatterSetIterator.metadata = metadataArray
        this@ScatterSetIterator.values = valuesArray
        this@ScatterSetIterator.tableIndex = tableIndex
        this@ScatterSetIterator.bits = bits
        this@ScatterSetIterator.groupSize = groupSize
        this@ScatterSetIterator.slot = slot
        this@ScatterSetIterator.resumeLabel = 1
        yield(entry)
    }
}
