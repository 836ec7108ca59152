package unnamed

/** Maps a value of [A] to a value of [B]. */
interface Mapper<A, B>
