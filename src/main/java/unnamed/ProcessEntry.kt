package unnamed

/** A process's pid and the token of the instance that registered it. */
data class ProcessEntry(val pid: Int, val token: String)
