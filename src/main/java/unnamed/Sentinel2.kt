/*
 * A class with no members that carries the KeepMarker annotation.
 */
package unnamed

@KeepMarker
public class Sentinel2
