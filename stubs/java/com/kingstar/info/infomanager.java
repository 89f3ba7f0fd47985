package com.kingstar.info;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Stands in for the Kingstar terminal-information SDK (not served by any registry): the terminal
 * information as "key@value" fields joined by ";", "" when the device tells nothing.
 */
public class infomanager {

    public static String a(Context context) {
        if (context == null || Build.MODEL == null) {
            return "";
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return "OS@Android " + Build.VERSION.RELEASE + ";MODEL@" + Build.MODEL + ";BRAND@" + Build.BRAND
                + ";SCREEN@" + metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
