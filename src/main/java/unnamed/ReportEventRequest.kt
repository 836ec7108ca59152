/*
 * Request type with no fields. equals treats any two instances as equal, and toString returns
 * fixed text showing zero and null values. The nested Builder and InputEvent classes hold only
 * empty companions. ReportingDestination is an annotation kept only in source.
 */
package unnamed

@ExtensionFeatures.OptInMarker
class ReportEventRequest {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReportEventRequest) return false
        return true
    }

    override fun hashCode(): Int {
        0L.hashCode()
        // The event key is always null here, so hashing fails.
        throw NullPointerException()
    }

    override fun toString(): String {
        return "ReportEventRequest: adSelectionId=0, eventKey=null, eventData=null, reportingDestinations=0inputEvent=null"
    }

    @ExtensionRequirements.Required
    class Builder {
        companion object
    }

    @ExtensionRequirements.Required
    class InputEvent {
        companion object
    }

    companion object

    @Retention(AnnotationRetention.SOURCE)
    @ValueDef
    @SourceMarker
    annotation class ReportingDestination
}
