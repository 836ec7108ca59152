package unnamed

import kotlin.time.Duration

/** Session settings; null means the source does not set it. */
interface SessionsConfig {
    suspend fun updateSettings()

    fun sessionEnabled(): Boolean?

    fun sessionRestartTimeout(): Duration?

    fun samplingRate(): Double?
}
