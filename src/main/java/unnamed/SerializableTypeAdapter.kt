package unnamed

import java.io.Serializable

/** [TypeHolder] for [Serializable]. */
object SerializableTypeAdapter : TypeHolder<Serializable>()
