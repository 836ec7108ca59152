package unnamed

/**
 * The entitlement UserRegistrar stores for the server's answer. The app has no local override:
 * the server's value is kept.
 */
internal object EntitlementOverride {
    fun resolve(serverEntitled: Boolean): Boolean = serverEntitled
}
