package unnamed

/** A source of broadcasts. */
class ug7 {
    /** State kept while broadcasts are received. */
    class h
}
