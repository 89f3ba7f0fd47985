/*
 * Debug logging under the tag HsLog; String.valueOf turns a null message into "null".
 */
package com.wellebex.common.utils;

import android.util.Log;

public final class HsLog {

    private HsLog() {
    }

    /** Debug log. */
    public static void d(String msg) {
        Log.d("HsLog", String.valueOf(msg));
    }
}
