/*
 * Declares a ValueSource subclass, built with null and false, that overrides duration.
 */
package unnamed

class DurationStub protected constructor() : ValueSource(null, false) {
    override val duration: Long get() = throw NullPointerException()
}
