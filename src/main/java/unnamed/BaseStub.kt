/*
 * Declares BaseStub, a concrete subclass of AbstractStub with no members of its own.
 */
package unnamed

class BaseStub : AbstractStub()
