package unnamed

/** Gives the logger of a name. */
interface LoggerFactory {
    fun getLogger(name: String): Logger
}
