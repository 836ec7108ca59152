/*
 * Serializable random source whose random property always yields null.
 */
package unnamed

import java.io.Serializable
import java.util.Random

private class SerializableRandom : RandomSourceBase(), Serializable {
    companion object {}

    override val random: Random?
        get() = null
}
