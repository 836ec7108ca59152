package unnamed

/** Tells whether an api matches; a constant predicate says so through [isConstant]. */
interface ApiPredicate {
    fun isMatch(api: B4Api?): Boolean
    fun isConstant(): Boolean
}
