/*
 * Groups six empty static nested classes; they have no members, so they differ only by type.
 */
package unnamed;

public final class MarkerHolder {
    public static final class FirstMarker {}

    public static final class SecondMarker {}

    public static final class ThirdMarker {}

    public static final class FourthMarker {}

    public static final class FifthMarker {}

    public static final class SixthMarker {}
}
