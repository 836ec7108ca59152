package unnamed

/** Makes a fresh id on each call, such as a random UUID; its toString is the id text. */
fun interface IdGenerator {
    fun next(): Any
}
