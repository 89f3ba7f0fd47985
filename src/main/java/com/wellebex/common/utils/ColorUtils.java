package com.wellebex.common.utils;

import com.wellebex.winner.skin_module.SkinManager;

/** Colours of the current skin. */
public class ColorUtils {

    private static boolean day() {
        return "day".equals(SkinManager.b().c());
    }

    /** Button text. */
    public static int bX() {
        return 0xff4888e6;
    }

    /** Title text. */
    public static int bY() {
        return day() ? 0xff333333 : 0xffe0e0e0;
    }

    /** Item text. */
    public static int bZ() {
        return day() ? 0xff666666 : 0xffb0b0b0;
    }
}
