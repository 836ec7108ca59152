package unnamed

import kotlin.uuid.Uuid
import java.io.Externalizable
import java.io.ObjectInput
import java.io.ObjectOutput

/**
 * Serialized form of a pair of longs; readResolve turns it back into a Uuid.
 */
@OptIn(kotlin.uuid.ExperimentalUuidApi::class)
private class SerializedLongPair : Externalizable {

    @JvmField
    var first: Long = 0

    @JvmField
    var second: Long = 0

    constructor() : this(0L, 0L)

    constructor(first: Long, second: Long) {
        this.first = first
        this.second = second
    }

    /**
     * Deserialization yields the value from Uuid.fromLongs, not this holder object.
     */
    private fun readResolve(): Any = Uuid.fromLongs(first, second)

    /**
     * Reads first then second, the same order writeExternal writes them; both sides must change
     * together.
     */
    override fun readExternal(input: ObjectInput) {
        first = input.readLong()
        second = input.readLong()
    }

    override fun writeExternal(output: ObjectOutput) {
        output.writeLong(first)
        output.writeLong(second)
    }

    companion object
}
