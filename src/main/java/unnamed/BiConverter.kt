/*
 * Declares BiConverter, a Converter subtype with two type parameters and no members of its own.
 */
package unnamed

interface BiConverter<P, Q> : Converter
