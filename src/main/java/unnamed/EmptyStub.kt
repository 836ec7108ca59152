/*
 * Public class with no members or state beyond its default constructor.
 */
package unnamed

class EmptyStub
