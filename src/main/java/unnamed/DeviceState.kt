package unnamed

/** Runs a device action (such as sending the task to the background); false when the device refused it. */
object DeviceState {
    @JvmStatic
    fun isAllowed(action: () -> Unit): Boolean = try {
        action()
        true
    } catch (e: RuntimeException) {
        AppLog.warning("[DeviceState] Action refused: ${e.message}")
        false
    }
}
