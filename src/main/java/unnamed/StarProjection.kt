/*
 * Equal to every StarProjection instance, hashing to 0 and printing as "*"; the nested StarMarker
 * class is empty.
 */
package unnamed

@ApiMarker
internal class StarProjection {
    class StarMarker

    override fun equals(other: Any?): Boolean {
        return this === other || other is StarProjection
    }

    override fun hashCode(): Int {
        return 0
    }

    override fun toString(): String {
        return "*"
    }
}
