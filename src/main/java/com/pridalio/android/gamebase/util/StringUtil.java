/*
 * Small static string helpers.
 */
package com.pridalio.android.gamebase.util;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** "network" gives "Network"; null and "" are returned as they are. */
    public static String capitalize(String value) {
        if (isNullOrEmpty(value)) {
            return value;
        }
        // Only the first character changes; the rest is kept as is, for example "hELLO" gives
        // "HELLO".
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }
}
