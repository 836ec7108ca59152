/*
 * Container of five empty nested marker classes.
 */
package unnamed

class Markers {
    class Alpha

    class Beta

    class Gamma

    class Delta

    class Epsilon
}
