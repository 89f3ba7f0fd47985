/*
 * Two small app helpers: the installed version name, or an empty string when the package can't be
 * found, and the current wall-clock time in milliseconds as decimal text.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class BaseTool {

    public static String getAppVersionNumber(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
