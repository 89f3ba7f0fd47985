package com.wellebex.common.utils;

import com.wellebex.winner.skin_module.SkinManager;

/** Colours of the current skin. */
public class ColorUtils {

    private static boolean day() {
        return "day".equals(SkinManager.getInstance().getSkinMode());
    }

    /** Button text. */
    public static int getButtonTextColor() {
        return 0xff4888e6;
    }

    /** Title text. */
    public static int getTitleTextColor() {
        return day() ? 0xff333333 : 0xffe0e0e0;
    }

    /** Item text. */
    public static int getItemTextColor() {
        return day() ? 0xff666666 : 0xffb0b0b0;
    }
}
