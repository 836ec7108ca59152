package unnamed

/** provider handed to JavaLogger; it declares no members. */
interface LoggerFactoryProvider
