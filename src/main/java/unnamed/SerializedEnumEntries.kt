package unnamed

import java.io.Serializable

/** Serialized form of an EnumEntriesList: the enum class, whose constants are read back on deserialization. */
internal class SerializedEnumEntries<E : Enum<E>>(entries: Array<E>) : Serializable {
    private val elementClass: Class<E> = entries.javaClass.componentType as Class<E>

    private fun readResolve(): Any = EnumEntriesList(elementClass.enumConstants)

    companion object {
        private const val serialVersionUID: Long = 0L
    }
}
