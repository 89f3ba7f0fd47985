package com.wellebex.common.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /** The number in s, or def when s is not one. */
    public static double parseDouble(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
