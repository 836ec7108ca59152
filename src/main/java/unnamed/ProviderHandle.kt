package unnamed

/** A provider handed to a generated factory. */
fun interface ProviderHandle : InstanceProvider
