package unnamed

/** The core handle carried by CoreHandleWrapper; it holds nothing. */
class CoreHandle
