package unnamed

/**
 * The shake trigger of the codeless view indexing that [DeviceInfoProvider] holds; the SDK's own
 * trigger class is internal to it.
 */
class IndexingDispatcher
