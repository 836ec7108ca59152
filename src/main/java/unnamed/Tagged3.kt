/*
 * Declares an interface whose only member is an empty nested class.
 */
package unnamed

interface Tagged3 {
    class Default
}
