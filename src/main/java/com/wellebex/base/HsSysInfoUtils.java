/*
 * Gathers the OS release, brand, model, device name and screen size into one shared instance. That
 * instance holds the joined string, the per-field flags and the abnormal type until collect runs
 * again. Before the first collect the getters give "", "" and "1".
 */
package com.wellebex.base;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * This device's terminal information for the counter: "key=value" fields joined by "|", the
 * integrity flags (one "1"/"0" per field) and the abnormal type ("0" all collected, "1" some missing).
 */
public class HsSysInfoUtils {

    private static final HsSysInfoUtils INSTANCE = new HsSysInfoUtils();
    private String info = "";
    private String integrity = "";
    private String abnormalType = "1";

    public static HsSysInfoUtils getInstance() {
        return INSTANCE;
    }

    /** Collects the information. */
    public void collect(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        String[][] fields = {{"OS", "Android " + Build.VERSION.RELEASE}, {"BRAND", Build.BRAND}, {"MODEL", Build.MODEL},
                {"DEVICE", Build.DEVICE}, {"SCREEN", metrics.widthPixels + "x" + metrics.heightPixels}};
        StringBuilder infoBuilder = new StringBuilder();
        StringBuilder integrityBuilder = new StringBuilder();
        for (String[] field : fields) {
            // A value counts as missing when it is null, empty or contains "null"; a missing brand
            // is written as "BRAND=" with flag 0.
            boolean present = field[1] != null && !field[1].isEmpty() && !field[1].contains("null");
            // The bar goes only before the second and later fields, giving "OS=...|BRAND=..." with
            // no leading bar.
            infoBuilder.append(infoBuilder.length() == 0 ? "" : "|").append(field[0]).append('=').append(present ? field[1] : "");
            integrityBuilder.append(present ? '1' : '0');
        }
        info = infoBuilder.toString();
        integrity = integrityBuilder.toString();
        // Any 0 flag, as in 11011, gives "1"; all ones give "0".
        abnormalType = integrity.contains("0") ? "1" : "0";
    }

    public String getInfo() {
        return info;
    }

    public String getIntegrity() {
        return integrity;
    }

    public String getAbnormalType() {
        return abnormalType;
    }
}
