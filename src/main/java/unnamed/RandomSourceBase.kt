package unnamed

import java.util.Random

/** Source of random numbers backed by a platform [random]. */
abstract class RandomSourceBase {
    abstract val random: Random?
}
