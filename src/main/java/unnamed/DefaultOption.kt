package unnamed

/** An option left at the library's default. */
enum class DefaultOption {
    DEFAULT,
}
