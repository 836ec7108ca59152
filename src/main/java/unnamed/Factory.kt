package unnamed

/** A factory; [create] makes a new one. */
class Factory {
    companion object {
        @JvmStatic
        fun create(): Factory = Factory()
    }
}
