package io.fenteno.ext

/** Full: the SDK runs and validates transactions. Observer: the app does, the SDK only watches. */
enum class PLYRunningMode {
    Full, Observer;

    fun checkCanValidateTransaction(): Boolean = this == Full
}
