/*
 * Holds one static, mutable array of strings, which is null until something assigns it.
 */
package unnamed;

public class StringNames {
    public static String[] names;
}
