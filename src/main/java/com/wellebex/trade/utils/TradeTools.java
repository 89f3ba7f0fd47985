/*
 * Shows a short toast from any thread by posting it to the main looper, using the context held by
 * the app's configuration singleton.
 */
package com.wellebex.trade.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.wellebex.common.config.HsConfiguration;

public class TradeTools {

    /** Shows a toast; safe from any thread. */
    public static void showToast(String message) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(HsConfiguration.getInstance().getContext(), message, Toast.LENGTH_SHORT).show());
    }
}
