package unnamed

/** Runtime CPU information. */
internal object CpuInfo {
    /** Number of available processors, read at initialisation. */
    val CORE_COUNT: Int = Runtime.getRuntime().availableProcessors()
}
