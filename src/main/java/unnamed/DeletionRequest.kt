/*
 * A value type with no fields: any two instances compare equal, every instance hashes to 0, and
 * toString returns a fixed description.
 */
package unnamed

@ApiRequirement
class DeletionRequest {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeletionRequest) return false
        // Both sides of each comparison are newly made empty sets, so this is true for any other
        // DeletionRequest.
        return (HashSet<Any?>() == HashSet<Any?>()
                && HashSet<Any?>() == HashSet<Any?>())
    }

    override fun hashCode(): Int {
        return 0.hashCode()
    }

    override fun toString(): String {
        return "DeletionRequest { DeletionMode=DELETION_MODE_ALL, MatchBehavior=MATCH_BEHAVIOR_DELETE, Start=null, End=null, DomainUris=null, OriginUris=null }"
    }

    /**
     * Groups two annotations that are kept only in source and dropped from compiled classes.
     */
    class Annotations {
        @Retention(AnnotationRetention.SOURCE)
        @SourceTag
        @SourceFlag
        annotation class DeletionMode

        @Retention(AnnotationRetention.SOURCE)
        @SourceTag
        @SourceFlag
        annotation class MatchBehavior
    }

    @TypeMarker
    @ApiRequirement
    class Builder
}
