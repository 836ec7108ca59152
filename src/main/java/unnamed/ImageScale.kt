package unnamed

/** How an image fits its target size: covering it (FILL) or inside it (FIT). */
enum class ImageScale {
    FILL,
    FIT,
}
