package com.sfit.ctp.info;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the CTP terminal-information SDK (not served by any registry): the terminal
 * information as UTF-8 "key=value" lines.
 */
public class DeviceInfoManager {

    public static byte[] a(Context context) throws Exception {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String info = "os=Android " + Build.VERSION.RELEASE + "\nmanufacturer=" + Build.MANUFACTURER + "\nmodel="
                + Build.MODEL + "\nscreen=" + metrics.widthPixels + "x" + metrics.heightPixels + "\n";
        return info.getBytes(StandardCharsets.UTF_8);
    }
}
