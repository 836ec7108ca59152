/*
 * Groups five annotation classes under one interface; each is kept at runtime for reflection and
 * carries OptInRequired, and Tagged marks PersistAdSelectionResultRequest.
 */
package unnamed

public interface Annotations {
    @Retention(AnnotationRetention.RUNTIME)
    @OptInRequired
    public annotation class Tagged

    @Retention(AnnotationRetention.RUNTIME)
    @OptInRequired
    public annotation class Scoped

    @Retention(AnnotationRetention.RUNTIME)
    @OptInRequired
    public annotation class Keyed

    @Retention(AnnotationRetention.RUNTIME)
    @OptInRequired
    public annotation class Flagged

    @Retention(AnnotationRetention.RUNTIME)
    @OptInRequired
    public annotation class Marked
}
