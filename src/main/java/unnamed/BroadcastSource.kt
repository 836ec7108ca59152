package unnamed

/** A source of broadcasts. */
class BroadcastSource {
    /** State kept while broadcasts are received. */
    class ReceiveState
}
