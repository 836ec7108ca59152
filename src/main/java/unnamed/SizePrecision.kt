package unnamed

/** Whether a decoded image must have the target size exactly, or may stay larger. */
enum class SizePrecision {
    EXACT,
    INEXACT,
}
