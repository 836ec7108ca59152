/*
 * An open, concrete subclass of StubBase that adds no members.
 */
package unnamed

open class StubImpl : StubBase()
