/*
 * Declares a memberless class extending AbstractBuilder parameterised with itself.
 */
package unnamed

@ClassMarker
class EmptyEntity : AbstractBuilder<EmptyEntity>()
