/*
 * Builds, once when the class initializes, a table from each RoundingMode ordinal to a case number
 * from 1 to 8; any slot not assigned stays 0.
 */
package unnamed;

import java.math.RoundingMode;

class RoundingModeMap {
    /**
     * Sized by the number of constants at run time, so every ordinal is a valid index; e.g. the
     * slot at HALF_UP's ordinal holds 4.
     */
    public static final int[] caseIndexByOrdinal = new int[RoundingMode.values().length];

    static {
        // Each entry has its own try, so a constant missing at run time (NoSuchFieldError) skips
        // only that entry and leaves its slot 0 while the rest are still filled.
        try {
            caseIndexByOrdinal[RoundingMode.DOWN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            caseIndexByOrdinal[RoundingMode.HALF_EVEN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            caseIndexByOrdinal[RoundingMode.HALF_DOWN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            caseIndexByOrdinal[RoundingMode.HALF_UP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            caseIndexByOrdinal[RoundingMode.FLOOR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            caseIndexByOrdinal[RoundingMode.CEILING.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            caseIndexByOrdinal[RoundingMode.UP.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            caseIndexByOrdinal[RoundingMode.UNNECESSARY.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
