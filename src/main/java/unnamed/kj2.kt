/*
 * Declares an abstract generic class extending kd8, adding no members.
 */
package unnamed

@i22
@un7
abstract class kj2<T> : kd8()
